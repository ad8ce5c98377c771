/*
 * Downloads named resources from the base URL configured under s3CloudFrontDomain on one
 * background worker thread, writes each one to a local path and reports every outcome through
 * S3ServiceWrapperJni notifications. Callers enqueue with loadRemoteResource, which wakes the
 * worker through SyncronizeObj; the worker takes requests from the shared queue and runs
 * runRequest only when internalInit found a domain and a network is active. runRequest calls
 * request, which turns a missing remote file into the fileDoesNotExists sentinel so that case can
 * be told apart from an unreachable server. Guice runs internalInit after field injection, and
 * internalInit starts the worker, so each constructed instance starts one thread.
 */
package com.privotec.mobile.services;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.core.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

@Singleton
public class S3Service {
	/**
	 * Sentinel that request returns on FileNotFoundException; runRequest compares against it by
	 * content with Arrays.equals.
	 */
	static byte[] fileDoesNotExists = {'4','0','4'};
	@Inject
    private ApplicationService applicationService;   
	@Inject
	ConfigurationService configurationService;
	/**
	 * True only if a non-empty domain was configured when internalInit ran; a domain configured
	 * later does not change it, so requests keep being reported as fileNotReachable.
	 */
	boolean  m_validConfiguration  = false;
	
	SyncronizeObj 	m_Sync = new SyncronizeObj(); 		
	/**
	 * Requests are served in arrival order; add and poll lock the queue itself, while sleeping and
	 * waking use m_Sync.
	 */
	Queue<requestData>  m_Queue =  new LinkedList<requestData>();
	
	
	class requestData{
		public requestData(String name, String outName) {
			m_Resource = name; 
			m_Path=outName;
		}
		
		String m_Resource;
		String m_Path;
	}
	
	/**
	 * Monitor used only to wake the single worker thread when a request is queued; the queue is
	 * checked again under the monitor, so a request queued just before the wait is not missed.
	 * Interrupts are swallowed.
	 */
	class SyncronizeObj{
		public void doNotify(){
			synchronized (this) {
				this.notify();	
			}
		}
		public void doWait(){
			synchronized (this) {
	    		try{	if (m_Queue.isEmpty()) this.wait();	}catch(InterruptedException e){}
	    	}
		}
  
	}
	
	
	@Inject
	public void internalInit(){
		try {
			if(getCloudFrontDomain()!=null){
				m_validConfiguration = true;
			}
		} catch (Exception e){
			if (Cocos2dxActivity.LOG_ENABLE)
				System.out.println("S3Service::internalInit (Exception) - " + e.getMessage());
		}
	    executeThread();
	}
	
	
	
	/**
	 * Only enqueues and wakes the worker, then returns before any download; the result arrives
	 * later as a notification.
	 */
	public void loadRemoteResource(String resource, String path) 
	{
		
		synchronized (m_Queue) {
			m_Queue.add(new requestData(resource,path));
		}
		m_Sync.doNotify();
	}

	public void remoteConfigurationUpdateDone(){
		new S3ServiceWrapperJni().notifyWrapper("remoteConfigUpdateDone", "");
	}
	
	
	/**
	 * Outcomes map to notifications: sentinel bytes give "fileDoesntExist", non-empty bytes are
	 * written to path then "fileLoaded", null or empty give "fileNotReachable", and so does a
	 * write failure.
	 */
	final void runRequest(String resource, String path ) {
		byte[] bytes = request( resource );
		
		if (Cocos2dxActivity.LOG_ENABLE)
			System.out.println("loadRemoteResource: " + resource);
		if (bytes != null && bytes.length > 0) {
			// if we get 404 this mean that the file doesn't exist.
			if (Arrays.equals(bytes, fileDoesNotExists)) {
				updateFileDoesNotExist(resource);
			} else {
				File outFile = new File(path);
				File parentDir = outFile.getParentFile();
				// Missing directories are created before writing; the result of mkdirs is not
				// checked, so a failure shows up as the IOException from the write.
				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}
				try {
					FileUtils.writeByteArrayToFile(outFile, bytes);
					// The configuration service is updated before the native side is notified.
					configurationService.fileLoaded(resource);
					new S3ServiceWrapperJni().notifyWrapper("fileLoaded", resource);
				} catch (IOException e) {
					e.printStackTrace();
					new S3ServiceWrapperJni().notifyWrapper("fileNotReachable", resource);
				}
			}
		} else {
			// we are here if the response from server is missing or empty
			new S3ServiceWrapperJni().notifyWrapper("fileNotReachable", resource);
		}
	}

	
	private void updateFileDoesNotExist(String resource) {
		configurationService.fileDoesNotExists(resource);
		new S3ServiceWrapperJni().notifyWrapper("fileDoesntExist", resource);
	}


	byte[] request(String resource)
	{
		byte[] responebyte = null; 
		InputStream stream = null;
		
		// Read again on every request, even though the worker only calls this when a domain was
		// present at init.
		String domain = getCloudFrontDomain();
		
		if(domain!=null){
			try {
				// Example: domain "base" with resource "a/b.png" gives "base/a/b.png"; domain
				// "base/" gives the same URL without a double slash.
				StringBuilder url = new StringBuilder(domain);
				if(!domain.endsWith("/")){
					url.append("/");
				}
				url.append(resource);
	            // For an HTTP URL, openStream throws FileNotFoundException on a not-found
	            // response, and the first catch turns that into the sentinel.
	            stream = new URL(url.toString()).openStream();
	            ByteArrayOutputStream os = new ByteArrayOutputStream();
	            IOUtils.copy(stream, os);
	            responebyte = os.toByteArray();
			} catch (FileNotFoundException e) {
				String stringRep = e.getMessage();
				if (stringRep != null) {
					if (Cocos2dxActivity.LOG_ENABLE)
						System.out.println("S3Service::request (FileNotFoundException) - " + stringRep);
				}
				responebyte = fileDoesNotExists;
			} catch (Exception e) {
				String stringRep = e.getMessage();
				if (stringRep != null) {
					if (Cocos2dxActivity.LOG_ENABLE)
						System.out.println("S3Service::request (Exception) - " + stringRep);
				}

            } finally {
	            IOUtils.closeQuietly(stream);
            }
		}
		
		return responebyte;
		
	
	}
	
	


	/**
	 * The loop never ends: an empty queue parks the thread in doWait, and a non-empty queue is
	 * drained one request per pass.
	 */
	void executeThread(){
		Thread thread = new Thread(new Runnable() {
		     public void run() {
		    	 
		    	 while( true ){
		    		 if( m_Queue.isEmpty() ){
		    			 m_Sync.doWait();
		    		 }
		    		 else{
		    			 requestData data = null;
		    			 synchronized (m_Queue) {
			    			 data = m_Queue.poll();	
						}
		    			 
		    			 if (data != null) 
		    			 {
		    				 // Without a valid configuration or an active network, the request is
		    				 // dropped with a fileNotReachable notification and is not retried.
		    				 if( m_validConfiguration && hasNetwork() ){
				    			 runRequest( data.m_Resource , data.m_Path );		    					 
		    				 }
		    				 else{
		    					 new S3ServiceWrapperJni().notifyWrapper("fileNotReachable", data.m_Resource);
		    				 }
		    			 }
		    		 }
		    	 }
		     }
		});
		thread.start();
	}




	String getCloudFrontDomain() {
		String domain = configurationService.get("s3CloudFrontDomain");
		// An empty string is treated the same as an absent value, so callers only need to test for
		// null.
		if(domain == null || domain.isEmpty() ){
			domain = null;
		}
		return domain;
	}
	
	
	public boolean hasNetwork() {
	    // Non-null active network info only means some network is available, not that the domain
	    // can be reached.
	    return ((ConnectivityManager) applicationService.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
	}
	

}
