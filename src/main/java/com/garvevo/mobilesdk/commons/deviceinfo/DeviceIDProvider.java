/*
 * Supplies a device identifier taken from the Android secure ANDROID_ID setting, and saves or
 * loads identifiers as encrypted files in a folder under either the app's data directory or
 * external storage. The constructor sets the key on the shared CryptoService singleton, which
 * readDeviceId and writeDeviceId then use to decrypt and encrypt. The path getters build the
 * folder and file locations that callers pass into the read and write methods; getDeviceId never
 * reads these files.
 */
package com.garvevo.mobilesdk.commons.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.garvevo.mobilesdk.commons.crypto.CryptoException;
import com.garvevo.mobilesdk.commons.crypto.CryptoService;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Provides the device id and reads or writes it encrypted in a file.
 */
public class DeviceIDProvider {
	
	private static final SDKLogger LOGGER = SDKLogger.getInstance(DeviceIDProvider.class);

	private static final String CRYPTO_KEY = "YOUR_CRYPTO_KEY";
	/**
	 * Static, so the first getDeviceId call on any instance fills it and every later instance
	 * reuses that value; if the lookup returns null it stays null and is retried on the next call.
	 */
	private static String deviceId;	
	private Context context;
	
	private static final String DEVICE_INFORMATION_FOLDER = "/deviceInformation/";
	private static final String DEVICE_INFORMATION_FILE = "device.id";
	
	public DeviceIDProvider(Context context){
		this.context = context;
		// The key is set on a process-wide singleton, so it also applies to any other user of
		// CryptoService.
		CryptoService.getInstance().setKey(CRYPTO_KEY);
	}
	
	/**
	 * @return id String in device.
	 */
	public String getDeviceId(){
		if(deviceId == null){		 
			deviceId = getSecureAndroidID(); 
		}
		return deviceId;
	}
	
	private String getSecureAndroidID(){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
	
	public File getInternalStorageFile() throws PackageManager.NameNotFoundException{
		// The folder constant ends in a slash, so this yields dataDir +
		// "/deviceInformation/device.id".
		return new File(getInternalDirectoryPath() + DEVICE_INFORMATION_FILE);
	}
	
	public String getInternalDirectoryPath() throws PackageManager.NameNotFoundException {
		
		// A NameNotFoundException from getPackageInfo passes straight to the caller.
		return context.getPackageManager().getPackageInfo(context.getPackageName(),
				0).applicationInfo.dataDir
				+ DEVICE_INFORMATION_FOLDER;
		
	}
	
	public String getExternalDirectoryPath(){
		return Environment.getExternalStorageDirectory() + DEVICE_INFORMATION_FOLDER;
	}
	
	public File getExternalStorageFile(){
		return new File(getExternalDirectoryPath()+ DEVICE_INFORMATION_FILE); 
	}
	
	
	public String readDeviceId(final File file){
		if(file.exists()) {
			
			BufferedInputStream in = null;
			byte[] buffer;
			
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				// The buffer is sized to the whole file, cast from long to int.
				buffer = new byte[(int) file.length()];   
				in.read(buffer); 
				in.close();
				// decrypt file content to get DE-ID.
				String deviceId = new String(CryptoService.getInstance().decrypt(buffer));
				// Empty decrypted text falls through to return null, as do a missing file and
				// every caught failure; trimming happens after this check, so whitespace-only
				// content returns an empty string.
				if(!deviceId.equals("")){
					return deviceId.trim();	
				}
			} catch (FileNotFoundException e) {
				LOGGER.e("The device id could not be found.",e);
			} catch (IOException e) {
				LOGGER.e("The device id could not be read.",e);
			} catch (CryptoException e) {
				LOGGER.e("Cannot decrypt the data.",e);	
			}
		}
		return null;
	}
	
	/**
	 * The existing file is deleted and the folder tree created first; the mkdirs result is
	 * ignored, so the folder path must be the file's parent for the stream to open, and any
	 * failure reaches the caller.
	 */
	public void writeDeviceId(final File file,final String deviceId, final String deviceInformationFolderPath) throws Throwable {
		
		if (file.exists()) {
			file.delete();
		}
		File dir = new File(deviceInformationFolderPath);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(CryptoService.getInstance().encrypt(deviceId));
		out.close();
	}
}
