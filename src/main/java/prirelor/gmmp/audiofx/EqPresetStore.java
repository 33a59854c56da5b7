package prirelor.gmmp.audiofx;

import android.os.Environment;

import prirelor.gmmp.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * A class to read and write preset files for the EQ
 */
public class EqPresetStore
{
	/**
	 * The equalizer is read by savePreset and written by loadPreset; the static path helpers never
	 * use it.
	 */
	private DspController equalizer;
	
	public EqPresetStore(DspController equalizer)
	{
		this.equalizer = equalizer;
	}
	
	/**
	 * Returns the full path for the preset
	 * including the extension
	 */
	public static String presetPath(String preset, int numBands){
		// Example: preset "Rock" with 10 bands gives <external
		// storage>/gmmp/eq_presets/10bands/Rock.eq, and the 10bands folder is created if missing.
		File dir = presetDirectory(numBands);
		File presetFile = new File(dir, preset);
		return presetFile.getPath() + ".eq";
	}
	
	/**
	 * Return the File object for the directory which contains presets for the
	 * given number of bands.
	 * Created if it doesn't exist
	 */
	public static File presetDirectory(int numBands)
	{
		// Presets are kept apart per band count, so a 5-band and a 10-band preset may share a
		// name. The mkdirs result is ignored, so the returned directory may not exist.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() 
				+ "/gmmp/eq_presets/" + numBands + "bands/");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
	
	/**
	 * Returns the full path of the preset stored in the
	 * Android preset directory.
	 * @param preset name of the preset
	 * @return path to the file
	 */
	public static String androidPresetPath(String preset) {
		// Android presets share one folder with no band-count subfolder.
		File dir = androidPresetDirectory();
		File presetFile = new File(dir, preset);
		return presetFile.getPath() + ".eq";
	}
	
	public static File androidPresetDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/gmmp/eq_presets/android-eq/");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
	
	/**
	 * Returns the full path and filename for the eq state file
	 */
	public static String stateFilePath(){
		// Unlike the preset helpers, this does not create the directory; savePreset creates
		// missing parent folders itself when given this path.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() 
				+ "/gmmp/eq_presets/");
		File stateFile = new File(dir, "eqstate.eq"); 
		return stateFile.getPath();
	}
	/**
	 * Check to see if the preset exists
	 * @param preset Name of the preset
	 * @param numBands number of bands for the preset
	 * @return Whether it exists or not
	 */
	public static boolean presetExists(String preset, int numBands){
		// Calling this creates the band directory if missing, even when the preset itself does not
		// exist.
		File dir = presetDirectory(numBands);
		File f = new File(dir, preset+".eq");
		return f.exists();
	}
	
	/**
	 * Save the equalizer's preamp, bands and balance to the given path
	 * @param filename -- the path to save the preset
	 * @param presetName - name of the preset
	 * @return success of the save
	 */
	public boolean 	savePreset(String filename, String presetName){
		FileOutputStream fos;
		OutputStreamWriter ow;
		try{
			// Missing parent folders are created here, so any path is accepted, not only ones from
			// presetPath.
			File f = new File(filename);
			File dir = f.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			fos = new FileOutputStream(f);
			ow = new OutputStreamWriter(fos, "UTF-8");
			
			// File written with each setting on its own line:
			// Preset name
			// Preamp
			// Numbands
			// Band0
			// band1,...
			// band N
			// Balance
			ow.write(presetName + "\n");
			// Numbers use Java's default int and double text, e.g. -3.5, which loadPreset reads
			// back with Integer.parseInt and Double.parseDouble.
			ow.write(equalizer.getPreampGain() + "\n");
			// The band count line tells loadPreset how many gain lines follow; e.g. 3 bands give 7
			// lines with name, preamp, count and balance.
			int numBands = equalizer.getBandCount(); 
			ow.write(numBands + "\n");			
			for (int i = 0; i < numBands; i++){
				ow.write(equalizer.getBandGain(i) + "\n");
			}
			
			ow.write(equalizer.getBalance() + "\n");
		}
		catch (FileNotFoundException e){
			Logger.error("DspEQPreset", "Cannot write eq preset. File system is read only");
			return false;
		}
		catch (IOException e){
			Logger.error("DspEQPreset", "Error writing eq preset. I/O error");
			return false;
		}
		catch (Exception e){ //hopefully it catches everything else
			Logger.exception("DspEQPreset", e);
			return false;
		}
		
		// a failure while closing is only logged
		try{
			// The writer is closed first so its buffered text reaches the stream before the stream
			// is closed.
			ow.close();
			fos.close();
		}
		catch (FileNotFoundException e){
			Logger.error("DspEQPreset", "Cannot write eq preset. File system is read only");
			return true;
		}
		catch (IOException e){
			Logger.error("DspEQPreset", "Error writing eq preset. I/O error");
			return true;
		}
		catch (Exception e){ //hopefully it catches everything else
			Logger.exception("DspEQPreset", e);
			return true;
		}
		
		return true;
	}
	
	/**
	 * Save preset by passing actual gains instead of using equalizer object
	 * @param filename -- the path to save the preset
	 * @param presetName - name of the preset
	 * @param preamp -- the preamp value
	 * @param bands -- the equalizer band values
	 * @return success of the save
	 */
	public boolean savePresetWithGains(String filename, String presetName, 
			double preamp, double[] bands) {
		FileOutputStream fos;
		OutputStreamWriter ow;
		try{
			File f = new File(filename);
			File dir = f.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			fos = new FileOutputStream(f);
			ow = new OutputStreamWriter(fos, "UTF-8");
			
			ow.write(presetName + "\n");
			ow.write(preamp + "\n");
			// Same layout as savePreset, but the count comes from the array and no balance line is
			// written; loadPreset then leaves the balance unchanged.
			int numBands = bands.length; 
			ow.write(numBands + "\n");
			for (double gain:bands){
				ow.write(gain + "\n");
			}
		}
		catch (FileNotFoundException e){
			Logger.error("DspEQPreset", "Cannot write eq preset. File system is read only");
			return false;
		}
		catch (IOException e){
			Logger.error("DspEQPreset", "Error writing eq preset. I/O error");
			return false;
		}
		catch (Exception e){ //hopefully it catches everything else
			Logger.exception("DspEQPreset", e);
			return false;
		}
		
		// a failure while closing is only logged
		try{
			ow.close();
			fos.close();
		}
		catch (FileNotFoundException e){
			Logger.error("DspEQPreset", "Cannot write eq preset. File system is read only");
			return true;
		}
		catch (IOException e){
			Logger.error("DspEQPreset", "Error writing eq preset. I/O error");
			return true;
		}
		catch (Exception e){ //hopefully it catches everything else
			Logger.exception("DspEQPreset", e);
			return true;
		}
		
		return true;
	}
	
	/**
	 * Load an EQ and preamp from the given path into the equalizer
	 * @param path 	path of the preset file
	 * @return 		whether the preset was loaded
	 */
	public boolean loadPreset(String path)
	{
		File f = new File(path);
		boolean loaded = false; 
		// A missing file only logs a warning and returns false.
		if (f.exists()){
			try{
				FileReader fr = new FileReader(f);
				BufferedReader in = new BufferedReader(fr);
			
				String line = in.readLine();
				if (line != null) 
				{
					// The name is applied before any number is parsed, so a later failure still
					// leaves this name set.
					equalizer.setActivePreset(line);
					line = in.readLine();
					// A file that ends early returns false but keeps whatever was already applied.
					if (line == null) {
						return loaded;
					}
					// an empty preamp line is skipped
					if (!line.trim().equals(""))
						equalizer.setPreampGain(Double.parseDouble(line.trim()));
					
					line = in.readLine();
					if (line == null) {
						return loaded;
					}
					// A non-numeric count throws NumberFormatException, caught below, so the load
					// returns false.
					final int numBands = Integer.parseInt(line.trim());
					for (int i = 0; i < numBands; i++){
						line = in.readLine();
						if (line == null){
							return loaded;
						}
						equalizer.setBandGain(i, Double.parseDouble(line.trim()));
					}
					
					// Balance is optional, so files from savePresetWithGains still load.
					line = in.readLine();
					if (line != null){
						double balance = Double.parseDouble(line.trim());
						equalizer.setBalance(balance);
					}
					// Reached only after the name, count and every band line were read.
					loaded = true;
				}
				in.close();
				fr.close();
			}
			catch (NumberFormatException e){
				Logger.error("DspEQPreset", "Number format exception in: " + f.getName());
			}
			catch (FileNotFoundException e){
				Logger.error("DspEQPreset", "Preset file not found: " + f.getName());
			}
			catch (IOException e){
				Logger.error("DspEQPreset", "IOException: " + f.getName());
			}
			catch (Exception e){
				Logger.exception("DspEQPreset", "Failed to read eq preset", e);
			}
		}
		else
			Logger.warn("DspEQPreset", path + " doesn't exist");
		
		return loaded;
	}
}
