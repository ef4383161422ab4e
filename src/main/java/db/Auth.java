/*
 * Reads the installation id saved as raw bytes in the auth_id file under the app's hidden folder
 * on external storage, and returns null when that file is missing or cannot be read.
 */
package db;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

public class Auth {
	public String installation_id(Context c){

		String dir = Environment.getExternalStorageDirectory()+"/ca_foundation_app/.auth/";
		new File(dir).mkdirs();

		if(new File(dir+"/auth_id").exists()){

			try {
				FileInputStream is = new FileInputStream(dir+"/auth_id");
				int size = is.available();

				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				return new String(buffer);
			}catch (Exception d){
				return null;
			}
		}
		return null;
	}
}
