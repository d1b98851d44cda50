/*
 * Downloads an installer jar for the version set through setVersion, checks it against an MD5 file
 * fetched alongside it, and runs it. showProgressDialog opens a modal progress dialog, and its
 * windowOpened event starts the download, so nothing is fetched until the dialog shows.
 * DownloadWorker saves the jar and then the .md5 file to the download directory and reports
 * percent progress, which ProgressListener puts on the bar. Its done() hides the dialog and
 * verifies the file; when the digest matches, it launches the installer and exits the application.
 */
package com.privaren.mconnect.login;

import com.privaren.mconnect.MConnect;
import com.privaren.mconnect.ui.ScreenUtil;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.SwingWorker;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;

/**
 * Encapsulates functionality required to handle application
 * updates
 *
 */
public class UpdateManager {

	/**
	 * Part of the jar name and the download URL, so it must be set before showProgressDialog.
	 */
	private String version = null;
	private javax.swing.JDialog progressDialog = null;
	private com.privaren.mconnect.view.ProgressPanel progressPanel = null;
	
	public UpdateManager() {
	}
	
	/**
	 * Get the version to update to
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Set the version to be updated to
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void showProgressDialog() {
		progressDialog = new javax.swing.JDialog();
		// Being modal, the setVisible call below blocks its caller until DownloadWorker.done hides
		// the dialog.
		progressDialog.setModal(true);
		progressDialog.getContentPane().setLayout(new GridLayout(1,1,0,0));
		progressPanel = new com.privaren.mconnect.view.ProgressPanel();
		progressDialog.getContentPane().add(progressPanel);
		progressDialog.setSize(600, 300);
		java.awt.Rectangle screenBounds = ScreenUtil.getDefaultScreen().getBounds();
		int locationX = (screenBounds.width - progressDialog.getWidth()) / 2;
        int locationY = (screenBounds.height - progressDialog.getHeight()) / 2;
        progressDialog.setLocation(locationX,locationY);
        // Must be added before setVisible; the download starts only when the dialog is first
        // shown.
        progressDialog.addWindowListener(new UpdateWindowListener());
		progressDialog.setVisible(true);
	}
	
	private void startDownload() {
		// Get the file size from the server's content length
		int fileSize = 0;
		try {
			// The bar counts percent, matching the 0-100 values that DownloadWorker reports.
			progressPanel.getProgressBar().setMaximum(100);
			progressPanel.getStatusLabel().setText("Downloading update");
			String url = buildDownloadUrl();
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			// This connection is opened only to read the length, which is -1 when the server sends
			// none; the worker then reports 0 progress.
			fileSize = conn.getContentLength();
			
			DownloadWorker dw = new DownloadWorker();
			dw.contentLength = fileSize;
			ProgressListener pl = new ProgressListener();
			pl.contentLength = fileSize;
			dw.addPropertyChangeListener(pl);
			// A SwingWorker is a Runnable, so a plain thread can run it, and done() still runs on
			// the event thread.
			Thread th = new Thread(dw);
			th.start();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean verifyDownload(){
		try{
	      MessageDigest digest = MessageDigest.getInstance("MD5");
		  FileInputStream fis = new FileInputStream(MConnect.getInstance().getDownloadDir() +"/"+getJarName()); 
      
          // MD5 of the downloaded jar, read in 2048-byte chunks.
          String downloadChecksum = computeDigest(fis,digest,2048 );
          //read one line
          BufferedReader br = new BufferedReader(new FileReader(MConnect.getInstance().getDownloadDir() +"/"+getJarName()+".md5"));
          String line = br.readLine();
          br.close();
    
          // The first line of the checksum file must start with the lowercase hex digest, so any
          // trailing text after the digest, such as a file name, still matches.
          if(downloadChecksum.length() > 0 && line.startsWith(downloadChecksum)){
          	return true;
          } else {
              javax.swing.JOptionPane.showMessageDialog(null, "The download was not successful.\n" +
              "Try again later.",
              "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
          }
          
		} catch(Exception e){
			// An exception returns false without the error dialog.
			e.printStackTrace();
		}
		return false;
		
	}
	
    private String computeDigest(InputStream is, MessageDigest digest, int bufferSize) throws NoSuchAlgorithmException, IOException {
    	        // Reset so the digest starts from an empty state before any bytes are fed in.
    	        digest.reset();
    	        byte[] buffer = new byte[bufferSize];
    	        int read;

    	        while ((read = is.read(buffer)) != -1){
    	            digest.update(buffer, 0, read);
    	        }
    	        byte[] md5sum = digest.digest();
    	        // Encodes the 16-byte MD5 result as 32 lowercase hex characters.
    	        return new String(Hex.encodeHex(md5sum));
    	    }
	
	/**
	 * Build a download url for the application update
	 */
	private String buildDownloadUrl() {
		// e.g. version "2.1" gives the update URL followed by "/mconnect-install-2.1.jar".
		String url = MConnect.getInstance().getUpdateUrl();
		url += "/"+getJarName();
		return url;
	}
	
	protected String getJarName() {
		return "mconnect-install" + "-" + getVersion() + ".jar";
	}
	
	protected String getJarPath() {
		return MConnect.getInstance().getDownloadDir() +"/"+ getJarName();
	}
	
	protected void launchInstaller() {
		CommandLine cmdLine = null;
		// A path ending in .jar runs as "java -jar path" and one ending in .exe runs directly; any
		// other ending does nothing.
		if (getJarPath().trim().endsWith(".jar")){
			cmdLine =  new CommandLine("java").addArguments(new String[] {"-jar", getJarPath()}, false);	
		}
		else if (getJarPath().trim().endsWith(".exe")){
			cmdLine =  new CommandLine(getJarPath());
		}
		if (cmdLine!=null){
			DefaultExecutor executor = new DefaultExecutor();
			// Any other exit code makes execute throw, and that exception is ignored.
			executor.setExitValue(0);

			try {
				// execute blocks until the installer process ends; the application then exits with
				// status 0.
				executor.execute(cmdLine);
			} catch (Exception e) {
			}
				System.exit(0);
		}
	}
	
	/**
	 * Inner class to download update in background
	 *
	 */
	class DownloadWorker extends SwingWorker<String, Object>{

		/**
		 * Set by startDownload from the server's Content-Length before the worker starts.
		 */
		public int contentLength = 0;
		
		@Override
		protected String doInBackground() throws Exception {
			System.out.println("in doInBackground");
			String urlString = buildDownloadUrl();
			BufferedInputStream in = null;
			FileOutputStream fos = null;
			try {
				in = new BufferedInputStream(new java.net.URL(urlString).openStream());
				fos = new FileOutputStream(getJarPath());
				byte data[] = new byte[1024];
				int count;
				int accum = 0;
				int lastProgress = 0;
				while ((count = in.read(data,0,1024)) != -1)
				{
					fos.write(data, 0, count);
					accum += count;
					// Percent of bytes received, e.g. 512000 of 2048000 gives 25. It stays 0 when
					// the length is unknown (0 or -1).
					int currProgress = contentLength <= 0 ? 0 : (int)Math.round((accum*1.0/(contentLength*1.0))*100);
					setProgress(currProgress);
					firePropertyChange("progress", lastProgress, currProgress);
				}
			} finally {
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			}
			
			try {
				in = new BufferedInputStream(new java.net.URL(urlString+".md5").openStream());
				fos = new FileOutputStream(MConnect.getInstance().getDownloadDir()+"/"+getJarName() +".md5");
				byte data[] = new byte[1024];
				int count;
				while ((count = in.read(data,0,1024)) != -1)
				{
					fos.write(data, 0, count);
				}
			} finally {
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			}
			return "ok";
		}
		
		@Override
		protected void done() {
			// Hiding the modal dialog releases the caller blocked in showProgressDialog.
			progressDialog.setVisible(false);
			if(verifyDownload()){
				launchInstaller();
				
			}

		}

	}
	
	class ProgressListener implements PropertyChangeListener {

		public int contentLength = 0;
		
		public void propertyChange(PropertyChangeEvent evt) {
			if("progress".equals(evt.getPropertyName())){
				// The value is already a percent, so it goes straight onto the bar.
				int progress = (Integer) evt.getNewValue();
				progressPanel.getProgressBar().setValue(progress);
			}
		}

	}
	
	class UpdateWindowListener extends WindowAdapter {
		
		@Override
		public void windowOpened(WindowEvent e) {
			startDownload();
		}
		
	}
	
}
