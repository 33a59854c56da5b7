/*
 * Decides whether the app runs under a trial, a verified unlocker, or neither. checkValidity asks
 * a shared TrialManager for the trial start date and returns 2 while less than fourteen days have
 * passed. Otherwise it returns 1 if verifyUnlockerSignature accepts the unlocker package, and 0 if
 * not. The signature check compares the unlocker's signing certificate with the classic package's,
 * or with two fixed Base64 texts, and then requires an accepted version code. checkLicenseState
 * posts a FlagEvent when neither trial nor license applies.
 */
package prirelor.gmmp.license;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import prirelor.gmmp.events.FlagEvent;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.codec.Base64;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LicenseValidator
{
	/**
	 * Created on the first checkValidity call and then kept, so the trial file is read only once;
	 * later calls reuse the same start date object.
	 */
	private static TrialManager trialManager;

	/**
	 * 1 - Valid License
	 * 2 - Trial License
	 */
	public static int checkValidity(Context context) {
		// Stays 0 when neither trial nor license applies, including when both checks throw.
		int result = 0;

		try {
			if (trialManager == null) {
				trialManager = new TrialManager(context);
			}

			Date startDate = trialManager.getStartDate();
			long currentTime = Calendar.getInstance().getTime().getTime();
			// Example: a start three days ago gives 259,200,000 ms, below twoWeeksLength of
			// 1,209,600,000 ms, so result becomes 2. A start date in the future gives a negative
			// value, which also counts as trial.
			long measuredTime = currentTime - startDate.getTime();
			long twoWeeksLength = (1000L * 60 * 60 * 24 * 14);

			if (measuredTime < twoWeeksLength) result = 2;
		} catch (Exception e) {
			Logger.log("Validation", e);
		}

		try {
			// A running trial wins: the unlocker is not checked while result is 2, so 1 is never
			// returned during the trial.
			if (result != 2 && verifyUnlockerSignature(context)) {
				result = 1;
			}
		} catch (Exception e) {
			Logger.log("Validation", e);
		}

		return result;
	}

	public static boolean verifyUnlockerSignature(Context context) {
		PackageManager packageManager = context.getPackageManager();

		boolean matchesClassic = false;

		try {
			// In checkSignatures, non-negative results cover a match and the case where neither
			// package is signed. Negative results include a mismatch and an unknown package.
			matchesClassic = packageManager.checkSignatures("prirelor.gmmp.classic", "prirelor.gmmp.unlocker") >= 0;

            if (!matchesClassic) {
				// This is the fallback when the classic package is missing or signed differently:
				// the unlocker's own certificates are compared with the two fixed texts.
				PackageInfo packageInfoSignature = packageManager.getPackageInfo("prirelor.gmmp.unlocker", PackageManager.GET_SIGNATURES);

				Signature[] signatures = packageInfoSignature.signatures;

				if (signatures != null) {
					for (Signature signature : signatures) {
						// Each certificate's chars string is Base64-encoded into the same form as
						// the stored texts, and one matching certificate is enough.
						String text = Base64.encode(signature.toCharsString().getBytes());

						if (text.equals("MzA4MjAzYTYzMDgyMDI4ZWEwMDMwMjAxMDIwMjA0NGU3NGY3M2MzMDBkMDYwOTJhODY0ODg2ZjcwZDAxMDEwNTA1MDAzMDgxOTMzMTBiMzAwOTA2MDM1NTA0MDYxMzAyNTU1MzMxMTUzMDEzMDYwMzU1MDQwODEzMGM1MDY1NmU2ZTczNzk2Yzc2NjE2ZTY5NjEzMTE1MzAxMzA2MDM1NTA0MDcxMzBjNTA2ODY5NmM2MTY0NjU2YzcwNjg2OTYxMzExZDMwMWIwNjAzNTUwNDBhMTMxNDQ3NmY2ZTY1NGQ0MTQ0MjA1MzZmNjY3NDc3NjE3MjY1MjA0YzRjNDMzMTFkMzAxYjA2MDM1NTA0MGIxMzE0NDc2ZjZlNjU0ZDQxNDQyMDUzNmY2Njc0Nzc2MTcyNjUyMDRjNGM0MzMxMTgzMDE2MDYwMzU1MDQwMzEzMGY0Yjc5NmM2NTIwNDg3NTZlNzM2MjY1NzI2NzY1NzIzMDIwMTcwZDMxMzEzMDM5MzEzNzMxMzkzMzM4MzMzNjVhMTgwZjMyMzAzNjM2MzAzNjMyMzAzMTM5MzMzODMzMzY1YTMwODE5MzMxMGIzMDA5MDYwMzU1MDQwNjEzMDI1NTUzMzExNTMwMTMwNjAzNTUwNDA4MTMwYzUwNjU2ZTZlNzM3OTZjNzY2MTZlNjk2MTMxMTUzMDEzMDYwMzU1MDQwNzEzMGM1MDY4Njk2YzYxNjQ2NTZjNzA2ODY5NjEzMTFkMzAxYjA2MDM1NTA0MGExMzE0NDc2ZjZlNjU0ZDQxNDQyMDUzNmY2Njc0Nzc2MTcyNjUyMDRjNGM0MzMxMWQzMDFiMDYwMzU1MDQwYjEzMTQ0NzZmNmU2NTRkNDE0NDIwNTM2ZjY2NzQ3NzYxNzI2NTIwNGM0YzQzMzExODMwMTYwNjAzNTUwNDAzMTMwZjRiNzk2YzY1MjA0ODc1NmU3MzYyNjU3MjY3NjU3MjMwODIwMTIyMzAwZDA2MDkyYTg2NDg4NmY3MGQwMTAxMDEwNTAwMDM4MjAxMGYwMDMwODIwMTBhMDI4MjAxMDEwMGEwYTdhM2NmNWQwNGU2NzJiMmNkYmU3MWY5YjU1ZDYwMDE3ZTNkNmQzMWRhZDE5NWU0NDU3YjZkMzk3MGY2OGVhOTFjNTAzOWM3MTViZTVmOTczY2NmMTlhNTQyY2JiYWEwYzcyN2Q5NjZjNTU3ZWNlNTgwZTg5NmI4ZTYwMWMxNDk4ODE5M2QwYTkwNDEwN2Y3Y2IwNzkyNmY5MGExNjBiOTg4NjI1OWY4OWU2Y2QyODFkZjU2ZjhmM2U0MmNmZTk2ZTIzMGJiMDgzYmI1ODViNGNhMWY2NDkwMzhhM2ViZjUzODRiY2M0YjhlZGQzMDVjMjlhM2YyNmFjMjVjOGFhZmNjNmQ2YTk1NjlkZmE4NTQxNjQ5Mzk2MWZlNzU3YmM5ODlhOTQ4YjgwM2Y0NmVjNWE3NjM3MDg4MTUyMjVhOWM4YTJjNjViNjIyMTFmMmUzOGQzZTU5YTAwMzgxMzEzNzdiMWI0YWMwODY3ODMyZTUwMGVkNzA2MDY5YmYyMzdlNjE2YzYyOTU3ZTkxNzM3MjA3YjU5MWQ2YmQ5MmUyNDRmZjFmMjUyYTJmOWI3NmJjYzA3ZDJiZWRiNGMyMGEyZDZhZWRmOTNlM2ZlY2YwNWY1YmQzNzgyMjlhNWZiZWI1Y2FiMDIwMDJjNTA1NTMwY2M1NjZhNzdlODc1ZThkMDIwMzAxMDAwMTMwMGQwNjA5MmE4NjQ4ODZmNzBkMDEwMTA1MDUwMDAzODIwMTAxMDA2M2Y3ODEyMGEyZDQ2MjAyNDU5YjgwYjUwNGVmOWYxZDU1N2EyYzU1N2YzNDg2MWQzZjBiOGM2MjYyODhjZjhiODhhMmNjODhhZGM4MTkwZjJiM2I3MGZlZGU3ZDQyNTZjOWY5NWE2OGI3ZmRkNDFhNjUwZWRhM2EyN2U0ZTIxZGYwOGZjMWM1YmUxYmJlYTg2ZDAyOTA2YzY1NDE2MDA2Y2FjMjY4ZGZjYTc3M2I2NjNhM2YyMjU4YjM2ZmU4MDlkNmZiNDgwNzQzODQ1MWZmMWMyYTZkZmQ0MzY2ZWI2Mjk3NDgzNTZhYjc1YmI2NjQ4ZWNkZjViMTUxNzBhY2VkNjY1NTlhMjFlNWVjYmEyNWRiMWQwMTAyODZlNGFmYmE3MTIxMzRkMzVlYjkzMGZiNDViM2UyZjBlOThjOTg0OTI3MjZkODY4MzA4MmQ2MzJlZjBkNDcxNzQ1ZTQwMTExYzA1OWVjNDJkNjVkMDY4ZTc2ZjE2YTgzYTFlOWQ2Njc2YzBiM2E0NmNjZTcyNDlhNzNlZWJjZWUwODI0NTkyN2NkZWM1M2M5MjliNmIwNzZhNzJhYjljMGYzNmI1NzVmYTQ1MTJkZTg2MzNmZjdkMTA1NDYyOTBkZjU0NmU1ZDA5OGM0ZDg0ZmFiOTBhMzdmOTNmM2MwOWM0ZDgyMThmYg==")
								|| text.equals("MzA4MjAyYTQzMDgyMDE4Y2EwMDMwMjAxMDIwMjA0NGQ2NDNjNDMzMDBkMDYwOTJhODY0ODg2ZjcwZDAxMDEwNTA1MDAzMDE0MzExMjMwMTAwNjAzNTUwNDAzMTMwOTRhNTI1NDUzNzQ3NTY0Njk2ZjMwMWUxNzBkMzEzMTMwMzIzMjMyMzIzMjM0MzQzMTM5NWExNzBkMzMzODMwMzczMTMwMzIzMjM0MzQzMTM5NWEzMDE0MzExMjMwMTAwNjAzNTUwNDAzMTMwOTRhNTI1NDUzNzQ3NTY0Njk2ZjMwODIwMTIyMzAwZDA2MDkyYTg2NDg4NmY3MGQwMTAxMDEwNTAwMDM4MjAxMGYwMDMwODIwMTBhMDI4MjAxMDEwMGQ1ZWIzYmRiM2JiZDYwMGJkNWE5YjlmNjRmYzE1MGExNTczMjFjMmZjNTdmOGZiNjI5ZWI5N2Q4YWRhYWQ0MDVmMjkyYTAyMDY4MDM0ZjJmY2Q5YjQ3MmZmMDNlYWU4NjE0Mjc5ZjYwYTJmMjY3ZDgxNWRiZjJiN2JiYWQ4ZTQ1NTVlYzY4ODkxODc4ZmI1OGQ3NThhMTc0YjA4YWMxYTIwODZjODg4ZjQzNjFhNDQ5ZGQ4NTNiNDY3YzQ1YTI0MDg5YmJlNmM1N2VjNzNmZmQ1ZmZiMTMxY2FiZWM1OWQ0MTRiZjRiZmFhZWEzNzRhN2RhMDE1MDRmMDYxOWI3MjhhNzg4ZjY1NjhmYjlkYjcxNzVkMDQwNGQwZjc0YzY1YzdkM2QzYTNlYWQyMzY0MWYyZjA2ZDM2MmU1M2Q4YjQ0NThkOWIzYTU1Y2FlZjZlZDUzOGIwMWQ2MGEwNzRkZTAwNjk0M2NhZjAxYzkyZDNjZDM1MzI0MjExNGYxMWNhMTA4M2ZiZjUzYjA2MjkxYjgxMDE1Yjg0ZWRjNjdmYjEwYTYwNWM1YTIxODNlY2YxMTdiMGU0OTM2N2IyNTg3YTAzZGUxOTk1NTgxZTFmM2M3YmRkODQzZGFmMzRlNjcwZDdkNTY0NzYxYWQ4ZTU3NzBhZDM3MzZiMDFiYTA0MDFmMDIwMzAxMDAwMTMwMGQwNjA5MmE4NjQ4ODZmNzBkMDEwMTA1MDUwMDAzODIwMTAxMDAwM2JhMDYzOTNkZDBmZjNlOWNiMWU5YTQ2ZTI1YmI2OGIxYTM0ZmIyMDQzMDNjNjA0NmIxMTQ1NTNkNjkyOTM3N2IzOTE0NjNhODVjNjA2ODkyOTlkYTY0MjJhYWUyNmQ5MjUzOGQxOTQxMDdhZGFjNWViOTY0OTQyNjM0NWVjODI3MTM1MzQ0MjY2N2MzYTdmMjgwYTJmZjE0N2E1ZDlmZjZjZjk3OWIwZjBmZGU2M2MwZWUwZDk4MTUyNTU3ODA1ZTE5ODk1NjU1ZmFlZTRkZGU2YzcyMTZiNTBlOTdiMmM2ZWE2Y2JkMTMzOGY1ZjI5ZTBmN2EzN2FhOWQ2ODY2MmIyZjI5NmQzNjk4ODE5ZWM2OTdiZWRiYzljM2Y3Y2NmYzViYjg4YWFmMDRhNDk4NjEyZmU4MWU2NWYzODRkYWMzMjE5NTUyNjhhZTlmNGE1NDA2YTY2ODE0NTllYTJjY2RmNTUxMzJhYTAyMTg4NWNmMjVhZmRjMjc0YjAwZDBjYzgzOWRjZWQ5Y2M5MmU4YTY4NDBjNjMwY2U0ZWFjNWFhZDk1NjVmMGE3MjRiMGZhNmRhOTg3ZGI0NzNhYzA4NDY4NGMwNGJjNWVlYmU0MDlkNzI3OWNkNzg3ZWQzNmQ5YjIzMDQzYTdlZDEyZDk0OGNkMmQ5OTE2NjgxMDRkNQ==")) {
							matchesClassic = true;
							break;
						}
					}
				}
			}

			if (matchesClassic) {
				PackageInfo packageInfoUnlocker = packageManager.getPackageInfo("prirelor.gmmp.unlocker", 0);
				// Even with a matching signature, version codes 2 to 5 are rejected. Only 1 and 6
				// or higher pass; for example, 4 returns false.
				return packageInfoUnlocker.versionCode >= 6 || packageInfoUnlocker.versionCode == 1;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing unlocker normally ends up here from the getPackageInfo call in the
			// fallback, while matchesClassic is still false.
			Logger.error("Validation", "Cannot find package: prirelor.gmmp.unlocker");
		} catch (Exception e) {
			Logger.log("Validation", e);
		}

		return matchesClassic;
	}

	/**
	 * Licensed means a valid unlocker is installed, whatever the trial state.
	 */
	public static boolean isLicensed(Context context) {
		return verifyUnlockerSignature(context);
	}

	public static boolean isUnlockerInstalled(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Walks every installed package instead of looking one up by name. Unlike
		// verifyUnlockerSignature, only presence counts here, not signature or version.
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

		for (PackageInfo packageInfo : packageInfos) {
			if ("prirelor.gmmp.unlocker".equals(packageInfo.packageName)) return true;
		}

		return false;
	}

	public static int checkLicenseState(Context context) {
		context = context.getApplicationContext();
		int testResult = checkValidity(context);

		// The flag is posted only when result is 0: false when the unlocker exists but did not
		// verify, true when it is absent.
		if (testResult == 0) {
			if (isUnlockerInstalled(context)) {
				FlagEvent.post(false);
			} else {
				FlagEvent.post(true);
			}
		}

		return testResult;
	}
}
