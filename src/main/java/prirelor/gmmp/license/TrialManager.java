/*
 * Tracks when the trial began. The start date is kept in an AES-encrypted text file on external
 * storage, and the key is serialized into the app's private files directory. The constructor loads
 * or creates the key, reads or creates the trial file, then rewrites the file when its trial
 * version is older or its recorded version code is lower than the current one. A newly generated
 * key is saved only after both loads succeed. The file holds four encrypted lines: this class's
 * name as a check value, the trial version, the start date and a version code.
 */
package prirelor.gmmp.license;

import android.content.Context;
import android.os.Environment;

import prirelor.gmmp.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class TrialManager {

	private boolean isNewInstall;

	private File trialFile;
	private SecretKey key;

	/**
	 * Stays 0 when the file has no fourth line or was not read, which makes the constructor
	 * rewrite the file.
	 */
	private int storedVersion = 0;
	private int trialVersion = 6;

	/**
	 * Defaults to the epoch; if nothing is loaded, the elapsed time counts from 1970 and no trial
	 * is reported.
	 */
	private Date startDate = new Date(0);

	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);

	/**
	 * Thirteen days, one less than the fourteen LicenseValidator allows. A start backdated to 13
	 * days ago therefore still leaves one day of trial.
	 */
	private static final long TRIAL_LENGTH = (1000L * 60 * 60 * 24 * 13);
	private static final int TRIAL_VERSION = 6;

	public TrialManager(Context context) {
		boolean isValid;
		// Short-circuit evaluation means loadTrialFile runs only after loadKey succeeded, since
		// reading the file needs the key.
		isValid = loadKey(context) && loadTrialFile(context);

		try {
			// trialVersion stays at 6 unless the file supplied a value, so only files with an
			// older trial version restart the trial from now.
			if (trialVersion < TRIAL_VERSION) {
				resetTrial();
				writeTrialFile();
			} else {
				int versionCode = 45276;
				if (storedVersion < versionCode) {
					long currentTime = Calendar.getInstance().getTime().getTime();
					long measuredTime = currentTime - startDate.getTime();

					// When the file records a lower version code and 13 or more days have passed,
					// the start moves to exactly 13 days ago. That gives one more day under the
					// 14-day window, while a newer trial keeps its date.
					if (measuredTime >= TRIAL_LENGTH) {
						backdateTrial();
					}

					writeTrialFile();
				}
			}
		} catch (Exception e) {
			Logger.logException("TrialCheck", "Failed to update trial file", e);
		}

		// A generated key is kept only on a fresh install where both loads succeeded; otherwise it
		// is discarded and the next run generates another.
		if (isNewInstall && isValid) {
			saveKey(context);
		}
	}

	private boolean loadKey(Context context) {
		File keysFile = new File(context.getFilesDir(), "gmmp.key");

		try {
			if (keysFile.exists()) {
				isNewInstall = false;

				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(keysFile));
				key = (SecretKey) ois.readObject();
				ois.close();
			} else {
				isNewInstall = true;
				key = AesCipher.generateKey();
			}
			return true;
		} catch (NoSuchAlgorithmException | IOException | ClassNotFoundException e) {
			Logger.log("TrialCheck", e);

			return false;
		}
	}

	private boolean loadTrialFile(Context context) {
		trialFile = new File(Environment.getExternalStorageDirectory().getPath() + "/gmmp/x/", "DONT_DELETE");

		try {
			boolean fileExists = trialFile.exists();

			// On a new install with a leftover trial file, the file's modification time becomes
			// the start date, so a reinstall does not restart the trial. The file is then
			// rewritten with the new key.
			if (isNewInstall) {
				if (fileExists) {
					startDate = new Date(trialFile.lastModified());
				} else {
					resetTrial();

					// Creates the folders on external storage so that the first write can succeed.
					trialFile.getParentFile().mkdirs();
				}

				writeTrialFile();
			} else if (fileExists) {
				BufferedReader br = new BufferedReader(new FileReader(trialFile));

				try {
					String encClassName = br.readLine();
					String encTrialVer = br.readLine();
					String encStartDate = br.readLine();
					String encStoredVer = null;

					String classNameText = AesCipher.decrypt(key, encClassName);
					// The first line decrypts to this class's name only under the right key; on a
					// mismatch without an exception the defaults stay in place.
					if (classNameText.equals(TrialManager.class.getName())) {
						trialVersion = Integer.parseInt(AesCipher.decrypt(key, encTrialVer));

						String startDateText = AesCipher.decrypt(key, encStartDate);
						startDate = dateFormat.parse(startDateText);

						// A fourth line is present only from trial version 6 on, and
						// writeTrialFile always writes it.
						if (trialVersion > 5) {
							encStoredVer = br.readLine();
							storedVersion = Integer.parseInt(AesCipher.decrypt(key, encStoredVer));
						}
					}
				} catch (BadPaddingException ignored) {
					// A wrong key usually shows up as BadPaddingException. The key file's
					// modification time then becomes the start date, and the file is re-encrypted
					// with the current key.
					trialVersion = TRIAL_VERSION;

					File keyFile = new File(context.getFilesDir(), "gmmp.key");
					if (keyFile.exists()) {
						startDate = new Date(keyFile.lastModified());
					}

					writeTrialFile();
				}

				br.close();
			} else {
				// Key present but no trial file: the start date comes from the key file's
				// modification time. The constructor then recreates the file because storedVersion
				// is still 0.
				File keyFile = new File(context.getFilesDir(), "gmmp.key");

				if (keyFile.exists()) {
					startDate = new Date(keyFile.lastModified());
				}
			}

			return true;
		} catch (Exception e) {
			Logger.log("TrialCheck", e);

			return false;
		}
	}

	private void resetTrial() {
		trialVersion = TRIAL_VERSION;
		startDate = Calendar.getInstance().getTime();
	}

	private void backdateTrial() {
		// Changes the Date object in place, and LicenseValidator reads this same object through
		// getStartDate.
		startDate.setTime(Calendar.getInstance().getTime().getTime() - TRIAL_LENGTH);
	}

	private void writeTrialFile()
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// FileWriter truncates, so every call replaces all four lines.
		BufferedWriter bw = new BufferedWriter(new FileWriter(trialFile));
		bw.write(AesCipher.encrypt(key, TrialManager.class.getName()));
		bw.newLine();

		bw.write(AesCipher.encrypt(key, Integer.toString(trialVersion)));
		bw.newLine();

		bw.write(AesCipher.encrypt(key, dateFormat.format(startDate)));
		bw.newLine();

		int versionCode = 45276;
		// The current version code is always written, so once the file is rewritten the
		// storedVersion check passes on later loads.
		bw.write(AesCipher.encrypt(key, Integer.toString(versionCode)));

		bw.close();
	}

	private void saveKey(Context context) {
		File keysFile = new File(context.getFilesDir(), "gmmp.key");
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(keysFile));
			oos.writeObject(key);
			oos.close();
		} catch (Exception e) {
			Logger.log("TrialCheck", e);
		}
	}

	public Date getStartDate() {
		return startDate;
	}
}
