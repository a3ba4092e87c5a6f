/*
 * Answers the telephony secret-code broadcast by replacing the keystring XML file with one from
 * external storage. When the host matches, it checks that the source file exists. It then copies
 * the current destination file to a temporary backup and copies the source over the destination
 * named by XMLParser.sDatFilePath. Both copies go through read, which loads a whole file into
 * memory, and write, which stores a byte array at a path. Success or failure is shown to the user
 * as a toast.
 */
package com.sec.android.app.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.samsung.android.util.SemLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeyStringUpdateReceiver extends BroadcastReceiver {
	private final String TAG = "KeyStringUpdateReceiver";

    private static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
	private static final String destination_temp_file_path = "/efs/FactoryApp/keystrings_EFS_temp.xml";
	private final String source_file_path ="/mnt/sdcard/keystrings_EFS.xml";
	
	/**
	 * Built once per receiver, but exists() is checked on each broadcast, so a file placed later
	 * is still found.
	 */
	private final File sourceFile = new File(source_file_path);

    @Override
	public void onReceive(Context context, Intent intent) {		
 
	    String action =  intent.getAction();
	    
	    SemLog.secI(TAG, "onReceive() : " + action);
		if (action.equals(SECRET_CODE_ACTION)) {
		    
			Uri uri = intent.getData();
			String host = uri.getHost();

			SemLog.secI(TAG, "host is " + host);
			// Enter :*#*#873283#*#*
			if("873283".equals(host)) {

				// A missing source ends the update before the destination or backup is touched.
				if(!sourceFile.exists())
				{
                    SemLog.secE(TAG, "File Not Found Exception : file= "+ source_file_path);         
		 		   	Toast.makeText(context,"File Not Found at "+source_file_path,  
			 		              Toast.LENGTH_LONG).show();
					return;
				}
				
				// The keystring file XMLParser last chose, read when the code arrives: the receiver
				// may be made before ParseService has started XMLParser.
				String destination_file_path = XMLParser.sDatFilePath;
				File destinationFile = new File(destination_file_path);
				try
				{
					// The backup must come before the overwrite, as the old contents are gone
					// afterwards; when there is no destination yet, this step is skipped.
					if(destinationFile.exists())
					{
						byte []readData = read(destination_file_path);
						write(readData, destination_temp_file_path);
					}
					
					byte []readData = read(source_file_path);
					write(readData, destination_file_path);
					 Toast.makeText(context, "Keystring file copy success. Reboot to effect changes", 
			 		              Toast.LENGTH_LONG).show();
				}
				catch (Exception e) 
				{
                    // Backup and copy share one try block, so a failed backup also skips the copy
                    // and lands here.
                    SemLog.secE(TAG, "exception"+e);         
                    Toast.makeText(context, "Keystring file copy failed", 
		 		              Toast.LENGTH_LONG).show();
				}
			}
			
		}
	}
        
        
        // A file that can't be read throws, so the caller reports the copy as failed.
        byte[] read(String aInputFileName) throws IOException {
            File file = new File(aInputFileName);
            // The buffer is sized from the file length before reading; a 2048-byte file gives a
            // 2048-byte array that the loop below fills.
            byte[] result = new byte[(int)file.length()];
            InputStream input = null;
			FileInputStream fileInputStream = null;
            int totalBytesRead = 0;
            try {
                fileInputStream = new FileInputStream(file);
                input = new BufferedInputStream(fileInputStream);
                // One read call may return fewer bytes than asked, so the loop keeps reading from
                // the offset reached until the buffer is full.
                while(totalBytesRead < result.length){
                    int bytesRemaining = result.length - totalBytesRead;
                    int bytesRead = input.read(result, totalBytesRead, bytesRemaining);
                    if(bytesRead > 0){
                        totalBytesRead = totalBytesRead + bytesRead;
                    }
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
                throw ex;
            } finally{
                // Close errors are only printed, so they don't turn a completed read into a
                // failure.
                try{
                    if(fileInputStream != null){
                        fileInputStream.close();
                    }
                    if(input != null){
                        input.close();
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Creates or truncates the output file and writes the whole array; open or write errors
         * are rethrown to onReceive, while close errors are only printed.
         */
        void write(byte[] aInput, String aOutputFileName) throws IOException {
          OutputStream output = null;
		  FileOutputStream fileOutputStream = null;

          try {
			  fileOutputStream = new FileOutputStream(aOutputFileName);
			  output = new BufferedOutputStream(fileOutputStream);
              output.write(aInput);
              output.flush();
          }
          catch(Exception ex) {
              ex.printStackTrace();
              throw ex;
          } finally{
              try{
                  if(output != null){
                      output.close();
                  }
                  if(fileOutputStream != null){
                      fileOutputStream.close();
                  }
              }
              catch(Exception ex){
              ex.printStackTrace();
              }
          }
        }	
	
	
}
