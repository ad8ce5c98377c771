/*
 * Keeps track of the on-disk directories the app reads resources from, and turns resource names
 * into readable paths. init chooses the active local repository from four directory pointers
 * stored in userDataService (temp, downloaded, good and previous good). When the installed version
 * name changes, it clears those pointers and deletes the bundle directory. init also sets the
 * shared fields localRepositoryHome, bundleHome and rootArtifact, which every lookup method reads.
 * resolveFilename and lookForFile go through lookForFileInternal, which tries the repository, then
 * the APK assets, copying missing asset files into the bundle directory through
 * resolveFileFromBundle. Download code writes into a new repository with storeObject, checks etags
 * with isUpdated, and hands the result over with syncronizeRepository, whose pointer the next init
 * promotes.
 */
package com.privotec.mobile.services;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.core.error.ErrorCode;
import com.privotec.mobile.core.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

@Singleton
public class RepositoryService {
	/**
	 * Set by init: true when the bundle directory did not exist and had to be created, which
	 * includes every run after the version check deleted it.
	 */
	public static boolean mIsFirstRun = true;

	File localRepositoryHome = null;
	File bundleHome = null;
	Artifact rootArtifact = null;
	/**
	 * Progress value that the increment methods only ever raise; init resets it to 0.
	 */
	float percentageOfCompletion;
	String EVENT_NAME = "repositoryUpdateEvent";
	String EXCEPTION_NAME = "RepositoryService";
	
	/**
	 * Keys in userDataService whose values are absolute paths of repository directories; init
	 * reads, rotates and removes them, and syncronizeRepository writes the downloaded one.
	 */
	String LAST_TEMP_REPOSITORY = "last.temp.repository";
	String LAST_GOOD_REPOSITORY = "last.good.repository";
	String LAST_DOWNLOAD_REPOSITORY = "last.downloaded.repository";
	String PREV_GOOD_REPOSITORY = "prev.good.repository";
	/**
	 * Key holding the package versionName seen by the last init, compared with the installed one
	 * on each init.
	 */
	String VERSION_NAME         = "android.version";

	@Inject
	ApplicationService applicationService;

	@Inject
	UserDataService userDataService;
	
	@Inject
	ArtifactsRoutingTable routingTable;
	
	@Inject
	JsonService jsonService;
	
	@Inject
	LanguageService languageService;
	
	@Inject
	ConfigurationService configurationService;

	/**
	 * Guice calls injected methods after field injection, so init can already use
	 * configurationService and the other services; null makes the root artifact come from
	 * configuration.
	 */
	@Inject
	public void internalInit(){
    	init(null);
	}

	// Copies only the files that do not exist yet in the destination
	static void copyDirectory(File srcDir, File destDir) throws IOException {
        // Merges rather than mirrors: files already present in destDir are never overwritten, so
        // when syncronizeRepository copies the old repository into a new download, the downloaded
        // files win and only missing ones are filled in.
        if (destDir.exists()) {
            if (destDir.isDirectory() == false) {
                throw new IOException("Destination '" + destDir + "' exists but is not a directory");
            }
        } else {
            if (destDir.mkdirs() == false) {
                throw new IOException("Destination '" + destDir + "' directory cannot be created");
            }
        }
        if (destDir.canWrite() == false) {
            throw new IOException("Destination '" + destDir + "' cannot be written to");
        }
        
        File[] files = srcDir.listFiles();
        if (files == null) {  // null if security restricted
            throw new IOException("Failed to list contents of " + srcDir);
        }
        for (int i = 0; i < files.length; i++) {
            File copiedFile = new File(destDir, files[i].getName());
            if (files[i].isDirectory()) {
            	copyDirectory(files[i], copiedFile);
            } else {
            	if ( copiedFile.exists() == false )
            		FileUtils.copyFile(files[i], copiedFile);
            }
        }
    }

    public void copyAssetsToBundle(){
    }
    
	/**
	 * A non-null argument replaces rootArtifact; with null, the configured FQN is used, and if
	 * that is also null the previous rootArtifact is kept. Returns this so calls can be chained.
	 */
	public RepositoryService init(Artifact rootArtifact){
		percentageOfCompletion = 0f;
			// Cleared so that one of the branches below always sets it again from the pointers.
			localRepositoryHome = null;
			if ( rootArtifact != null ){
				this.rootArtifact = rootArtifact;
			} else {
				String rootArtifactFQN = configurationService.getRootArtifactFQN();
				if ( rootArtifactFQN != null ) {
					this.rootArtifact = Artifact.createFromFQN( rootArtifactFQN );
				}
			}
    		
    		File externalFilesRoot = applicationService.getExternalFilesDir();
    		bundleHome = new File(externalFilesRoot, "bundle");
    		String fullVersion = userDataService.get(VERSION_NAME);
		    try {
		    	// getBundleID reads bundleHome, so bundleHome must be assigned above before this
		    	// lookup.
		    	PackageInfo info = applicationService.getContext().getPackageManager().getPackageInfo(
		    			getBundleID(), 0);
		    	String lCurrentVersion = info.versionName;
		    	// Runs when no version was stored or the stored one differs. For example, stored
		    	// "1.2" and installed "1.3" removes all four pointers and deletes the bundle
		    	// directory, so files extracted from the old APK are not reused. A null stored
		    	// version gets the same cleanup.
		    	if (fullVersion == null || (fullVersion != null && !fullVersion.equals(lCurrentVersion))) {
		    		userDataService.put(VERSION_NAME, lCurrentVersion);
		    		userDataService.remove(LAST_TEMP_REPOSITORY);
		    		userDataService.remove(LAST_GOOD_REPOSITORY);
		    		userDataService.remove(LAST_DOWNLOAD_REPOSITORY);
		    		userDataService.remove(PREV_GOOD_REPOSITORY);
		    		userDataService.save();
		    		if (bundleHome.exists()){
		    			DeleteRecursive(bundleHome);
		    		}
		    	}
		    	// Only a real change between two known versions counts as an update; a first run
		    	// with no stored version leaves isUpdate untouched.
		    	if (fullVersion != null && !fullVersion.equals(lCurrentVersion)){
		    		userDataService.isUpdate = true;
		    	}
		    } catch (Exception e) {
		    }
			// Runs even if the version check above threw. Because a version change deletes
			// bundleHome, the directory is recreated here and mIsFirstRun becomes true in that
			// case too.
			if ( !bundleHome.exists() ) {
				mIsFirstRun = true;
	    		bundleHome.mkdirs();
	        } else {
	        	mIsFirstRun = false;
	        }

	    	// Read after the version cleanup, so after a version change all four are null and the
	    	// default "repository" directory is chosen below.
	    	String tempRepository = userDataService.get(LAST_TEMP_REPOSITORY);
	    	String goodRepository = userDataService.get(LAST_GOOD_REPOSITORY);
	    	String downloadedRepository = userDataService.get(LAST_DOWNLOAD_REPOSITORY);
	    	String prevGoodRepository = userDataService.get(PREV_GOOD_REPOSITORY);
	    	
	    	// A temp pointer means the previous update never finished; its directory is deleted
	    	// with its content.
	    	if ( tempRepository != null ){
	    		//A leftover temp repository is dropped
	    		if (Cocos2dxActivity.LOG_ENABLE)
	    			System.out.println( "Temp repository was found. Drop it.\n" );
	    		// The path is absolute as stored by the update code, and its directory is removed
	    		// before the pointer.
	    		File repositoryPath = new File(tempRepository);
	    		if ( repositoryPath.exists() )
	    			DeleteRecursive(repositoryPath);
	    		userDataService.remove(LAST_TEMP_REPOSITORY);
	    	}

	    	// With lazy loading, a finished download is promoted at startup. For example, pointers
	    	// download=D, good=G, prev=P become good=D and prev=G; P's directory is deleted, the
	    	// download pointer is removed, and D becomes the active repository.
	    	if (configurationService.isLazyLoading()) {
		    	if ( downloadedRepository != null ) {
			    	//The downloaded repository becomes the good one and the current one
		    		if (Cocos2dxActivity.LOG_ENABLE)
		    			System.out.println( "Downloaded repository was found. Save it as GOOD and current.\n" );
		    		userDataService.put(LAST_GOOD_REPOSITORY, downloadedRepository);
		    		localRepositoryHome =  new File( downloadedRepository );
		    		//The last good repository becomes the previous good one
		    		if ( goodRepository != null ){
		    			if (Cocos2dxActivity.LOG_ENABLE)
		    				System.out.println( "Last GOOD repository was found. Save it as PREV GOOD.\n" );
		    			// G's directory stays on disk as the single rollback copy; only one
		    			// previous level is kept.
		    			userDataService.put(PREV_GOOD_REPOSITORY, goodRepository);
		    		}
		    		if ( prevGoodRepository != null ){
		    			if (Cocos2dxActivity.LOG_ENABLE)
		    				System.out.println( "PREV GOOD repository was found. Drop it.\n" );
		    			//The previous before the last good repository was found so drop it 
			    		File repositoryPath = new File(prevGoodRepository);
			    		if ( repositoryPath.exists() )
			    			DeleteRecursive(repositoryPath);
		    		}
		    		// Removing the pointer ensures the same download is not promoted twice on the
		    		// next init.
		    		userDataService.remove(LAST_DOWNLOAD_REPOSITORY);
		    		
		    	} else if ( goodRepository != null ){
		    		if (Cocos2dxActivity.LOG_ENABLE)
		    			System.out.println( "Last GOOD repository was found. Use it.\n" );
		    		localRepositoryHome =  new File( goodRepository );
		    	} else {
		    		if (Cocos2dxActivity.LOG_ENABLE)
		    			System.out.println( "Local repository was not found.\n" );
		    		// Fallback when no pointer exists: a fixed "repository" directory under the
		    		// external files directory, created if needed.
		    		localRepositoryHome = new File(applicationService.getExternalFilesDir(), "repository");
		    		if ( !localRepositoryHome.exists() ){
		    			localRepositoryHome.mkdirs();
		    		}
		    	}
		    	// Persists the promotion and the temp-pointer removal in one save.
		    	userDataService.save();
	    	} else {
	    		// Without lazy loading, the download pointer is not read here; only the good
	    		// pointer or the default directory is used.
	    		if ( goodRepository != null ){
	    			localRepositoryHome =  new File( goodRepository );
	    		} else {
	    			localRepositoryHome = new File(applicationService.getExternalFilesDir(), "repository");
	    			if ( !localRepositoryHome.exists() ){
	    				localRepositoryHome.mkdirs();
	    			}
	    		}
	    	}
    	
		copyAssetsToBundle();

    	return this;
	}

	/**
	 * Adds only when the sum grows, so zero, negative or NaN increments are ignored. For example,
	 * 40 plus 10 gives 50, while 40 plus -5 stays 40. Returns the stored value.
	 */
	float incrementPercentageOfCompletionBy( float aCompletionPercentage ){
		if ( percentageOfCompletion + aCompletionPercentage > percentageOfCompletion )
			percentageOfCompletion += aCompletionPercentage;
		
		return percentageOfCompletion;
	}

	/**
	 * Raises the stored value to the argument only if it is higher, but returns the argument
	 * itself. For example, with a stored 60 and an argument of 30, the value stays 60 and 30 is
	 * returned.
	 */
	float incrementPercentageOfCompletionTo( float aCompletionPercentage ){
		if ( aCompletionPercentage > percentageOfCompletion )
			percentageOfCompletion = aCompletionPercentage;
		
		return aCompletionPercentage;
	}

	/**
	 * Removes one pair of surrounding double quotes, as HTTP etags are usually sent quoted. For
	 * example, "\"abc\"" becomes "abc"; an unquoted value is returned as is.
	 */
	String ajustEtag(String etag) {
		//strip the surrounding quotes
		if ( etag.startsWith("\"") && etag.endsWith("\"")  ){
			etag = etag.substring(1, etag.length() - 1);
		}
		
		return etag;
	}
	/**
	 * Returns true, meaning the resource should be fetched, unless res.etag equals the content of
	 * the fileName + ".etag" file stored next to the file in localRepositoryHome. A null res.etag,
	 * a missing local file, a missing etag file or a read error all give true.
	 */
	boolean isUpdated(String fileName, ArtifactResource res) {
		boolean isUpdated = true;

		try {
			boolean sourceEtagEqualToStoreEtag = false;

			if ( res.etag != null ) {
				//Local handling
			    File localFilePathAsFile = new File(localRepositoryHome, fileName);
			    if ( localFilePathAsFile.exists() == false )
			    	return isUpdated;
			    
			    File storedEtagFile = new File(localRepositoryHome, fileName + ".etag");
			    if ( storedEtagFile.exists() == false )
			    	return isUpdated;
				String savedEtag = FileUtils.readFileToString(storedEtagFile);
				sourceEtagEqualToStoreEtag = res.etag.equals(savedEtag);
			}

			if ( sourceEtagEqualToStoreEtag == true )
				return false;
		} catch (IOException e) {
			e.printStackTrace();
		}


		return isUpdated;
	}
	
	/**
	 * Writes into updateContext.repositoryHome, the repository being built, not into the active
	 * localRepositoryHome. The body is written whole, and the optional etag goes into a side file
	 * that isUpdated later reads. Any IOException is rethrown unchecked.
	 */
	void storeObject(byte[] body, String fileName, ArtifactsUpdateContext updateContext, String etag, boolean explodeZip) {
		try {
			if ( !updateContext.repositoryHome.exists() )
				updateContext.repositoryHome.mkdirs();
			
			File fileToStore = new File( updateContext.repositoryHome, fileName);
			ErrorCode.Trace.print("Storing :" +  fileToStore.getAbsolutePath());
			// Creates the nested directories that fileName may name, such as "a/b/c.png".
			if ( !fileToStore.getParentFile().exists() )
				fileToStore.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(fileToStore);
			try {
				IOUtils.copy( new ByteArrayInputStream( body ), fos );
			} finally {
				IOUtils.closeQuietly(fos);
			}

			if ( etag != null ){
				//The etag is kept next to the resource
				etag = ajustEtag(etag);
				File etagFile = new File( updateContext.repositoryHome, fileName + ".etag");
				FileOutputStream etagFos = new FileOutputStream(etagFile);
				try {
					IOUtils.write(etag, etagFos);
				} finally {
					IOUtils.closeQuietly(etagFos);
				}
			}

			if ( explodeZip ){
				//Extract the zip into a directory named after it, without the extension
				String zipDestinationPath = StringUtils.substringBeforeLast( fileToStore.getAbsolutePath(), ".");
            	File zipDestinationPathAsFile = new File(zipDestinationPath);
            	if ( !zipDestinationPathAsFile.exists() )
            		zipDestinationPathAsFile.mkdirs();
            	IOUtils.copyFromZip( fileToStore, zipDestinationPathAsFile );
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Failure is only logged; callers get no result.
     */
    public void copyFile(String src, String dst) {
    	File fileTocopy = new File(src);
		File destination = new File(dst);
		try {
			FileUtils.copyFile(fileTocopy, destination);
		} catch (IOException e) {
			if (Cocos2dxActivity.LOG_ENABLE)
				System.out.println("Failed to copy a file from "+src+" to "+ dst +"\n");
		}
    }
    
    /**
     * Returns false if the source is missing or the copy fails. With overrideDst, the destination
     * is deleted first.
     */
    public boolean copyFile(String src, String dst, boolean overrideDst) {
    	File fileTocopy = new File(src);
    	if(!fileTocopy.exists()){
    		return false;
    	}
    	if(overrideDst)
    		this.deleteFile(dst);
		File destination = new File(dst);
		try {
			FileUtils.copyFile(fileTocopy, destination);
			if (Cocos2dxActivity.LOG_ENABLE)
				System.out.println("copyFile" + src + "to" + dst + "sucess");
			return true;
		} catch (IOException e) {
			if (Cocos2dxActivity.LOG_ENABLE)
				System.out.println("copyFile" + src + "to" + dst + "failed");
			e.printStackTrace();
			return false;
		}
    }
    
	/**
	 * Removes one trailing slash before creating the directories. For example, "a/b/" becomes
	 * "a/b".
	 */
	public void createDir(String pathDir) {
		applicationService.getContext();
        String strLocalFileName = pathDir;
        if (strLocalFileName.endsWith("/")){
        	strLocalFileName = strLocalFileName.substring(0, strLocalFileName.lastIndexOf("/"));
        }
		File dir = new File(strLocalFileName);
		if(!dir.exists())
			dir.mkdirs();
	}
    
    public void close(Bitmap aBmp ){
    	aBmp.recycle();
    }
    
    /**
     * Checks the filesystem only; relative names are resolved against the process working
     * directory.
     */
    public boolean checkFileExistence( String aFileName ){
    	File file = new File(aFileName);
    	boolean retval =  file.exists();
    	
    	return retval;
    }
    

    /**
     * Takes the text from the last "com" in the bundle path up to the next "/". For example,
     * ".../Android/data/com.example.game/files/bundle" gives "com.example.game"; init uses this as
     * the package name.
     */
    public String getBundleID(){
    	String path = bundleHome.getPath();
    	String bundleID = path.substring(path.lastIndexOf("com"));
    	int spaceIndex = bundleID.indexOf("/");
    	if(spaceIndex > 1)
    		bundleID = bundleID.substring(0,spaceIndex);
    	return bundleID;
    }
    
    /**
     * Extensions are separated by ";" and matched with endsWith, and matching names are joined
     * with commas. For example, ".png;.jpg" over a.png, b.jpg and c.txt gives "a.png,b.jpg". A
     * path that is not a filesystem directory is looked up in the assets instead.
     */
    public String getDirContents(String path, String extensions) {
    	StringBuilder dirContents = new StringBuilder();
    	String strings[] = extensions.split(";");
    	
    	int iterCount = strings.length;
    	
    	File dir = new File(path);
    	
    	if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				String fName = file.getName();
				for (int idx = 0; idx < iterCount; ++idx) {
					if (fName.endsWith(strings[idx])) {
						dirContents.append(fName).append(",");
						break;
					}
				}
			}
		} else {
			AssetManager assetManager = this.applicationService.getContext().getAssets();
			try {
				String[] list = assetManager.list(path);
				
				for (String fName : list) {
					for (int idx = 0; idx < iterCount; ++idx) {
						if (fName.endsWith(strings[idx])) {
							dirContents.append(fName).append(",");
							break;
						}
					}					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	
		if (dirContents.length() > 0) {
			// Drops the trailing comma left after the last name; an empty result stays "".
			dirContents.deleteCharAt(dirContents.length()-1);
		}
    	
    	return dirContents.toString();
    }

    /**
     * Returns the absolute path, or an empty string rather than null when the file is missing.
     */
    public String resolveFilenameInExternalFilesDir(String aResourceName) {
        File externalizeCacheDir = applicationService.getExternalFilesDir();
        File rmarFile = new File(externalizeCacheDir, aResourceName);
        String fileExists = "";
        if ( rmarFile.exists() ){
        	fileExists = rmarFile.getAbsolutePath();
        }
        return fileExists;
    }
    
    public String getCacheDirPath() {
    	File cacheDir = applicationService.getCacheDir();
    	return cacheDir.getAbsolutePath();
    }
    
    /**
     * Tries the name as an asset first and falls back to a filesystem path when opening it fails.
     */
    public boolean checkFileExistenceInAssets( String fullFileName ){
    	boolean fileExists = false;
    	try {
    		InputStream inputStream = applicationService.getContext().getAssets().open(fullFileName);
    		inputStream.close();
    		fileExists = true;
    	} catch (IOException e) {
    		fileExists = checkFileExistence(fullFileName);
    	}

    	return fileExists;
    }

    
    /**
     * Reads from the assets only; any failure yields an empty string.
     */
    public String getFileContent(String fullFileName) {
    	String aRetFileContent = "";
    	
    	try {
    		InputStream is = applicationService.getContext().getAssets().open( fullFileName );
    		if (is != null) {
    			try {
    				aRetFileContent = IOUtils.toString(is);
    			} finally {
    				IOUtils.closeQuietly(is);
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	
    	return aRetFileContent;
    }
    
    public String getResourcePath() {
    	return applicationService.getExternalFilesDir().getPath();
    }
    
    public String lookForLangSpecificFileName(String aFullFileName){
    	String langSpecificFileName = "";
    	String preferredLanguage = languageService.getPreferredLanguage();

        // look only if we want any language other than the default one (English)
        if (preferredLanguage != null && !preferredLanguage.equals("en")) {
        	String remoteLanguages = configurationService.get("remoteLanguages");
        	// contains is a plain substring test on the setting, so "fr,de" matches "de".
        	if (remoteLanguages != null && remoteLanguages.contains(preferredLanguage)) {
        		String langSpecificFullFileName = getCacheDirPath() + "/" + preferredLanguage + "/" + aFullFileName;        
	            if (checkFileExistence(langSpecificFullFileName)) {
	            	langSpecificFileName = langSpecificFullFileName;
	            }        		
        	} else {
        		String langSpecificFullFileName = "language/" + preferredLanguage + "/" +  aFullFileName;          
	            if (checkFileExistenceInAssets(langSpecificFullFileName)) {
	            	langSpecificFileName = langSpecificFullFileName;
	            }        		
        	}
        }
                    
        return langSpecificFileName;
    }
    
    
    /**
     * Returns null when the asset cannot be opened or decoded, since the exception is discarded.
     */
    public Bitmap open(String aPath ){
    	Bitmap retval = null;
        try {
        	System.out.println("Jordan before open");
            InputStream  inputStream = applicationService.getContext().getAssets().open(aPath);
            retval = BitmapFactory.decodeStream(inputStream);
            IOUtils.closeQuietly(inputStream);
            System.out.println("Jordan After open");
        } catch (Exception e) {
        }

    	return retval;
    }
    
    public int getWidth(Bitmap aBmp){
    	int retval = aBmp.getWidth();

    	return retval;
    }
    
    public int getHeight(Bitmap aBmp){
    	int retval = aBmp.getHeight();

    	return retval;
    }
    
    /**
     * aBuffer must hold at least width times height ints; rows are packed with a stride equal to
     * the width.
     */
    public void getPixels(Bitmap aBmp, int[] aBuffer){
    	System.out.println("Jordan before getPixels");
    	int aWidth = aBmp.getWidth();
    	aBmp.getPixels(aBuffer, 0, aWidth, 0, 0, aWidth, aBmp.getHeight());
    	System.out.println("Jordan after getPixels");
    }
    
    /**
     * A missing file counts as success; otherwise returns the result of File.delete.
     */
    public boolean deleteFile(String aFileName){
    	File file = new File(aFileName);
    	if(file.exists()){
    		return file.delete();
    	}
    	return true;
    }
    
    /**
     * Failure, including a missing directory, is only logged.
     */
    public void deleteDirectory(String aDirName){
    	File dir = new File(aDirName);
    	try {
			FileUtils.deleteDirectory(dir);
		} catch (IOException e) {
			if (Cocos2dxActivity.LOG_ENABLE)
				System.out.println("deleteDirectory faled to delete "+aDirName);

		}
    }
    
    /**
     * Does nothing if the source is missing; a failed rename is only logged.
     */
    public  void renameFile(String aSrcFile, String aDstFile){
    	File aSrcFileFile = new File(aSrcFile);
    	if(aSrcFileFile.exists()){
	    	if (!aSrcFileFile.renameTo(new File(aDstFile))) {
	    		if (Cocos2dxActivity.LOG_ENABLE)
	    			System.out.println("renameFile" + aSrcFile + "to" + aDstFile + "failed");
	    	}
    	}
    }
    
    public String lookForFile(String pathToResolve) {
    	return lookForFileInternal(pathToResolve);
    }

    // Returns null when the file cannot be found
    private String lookForFileInternal(String pathToResolve) {
    	// Returns null only for null input or when a plain path is found nowhere. Order: the
    	// bundle copy of the name; the file name without a leading "_"; absolute paths as they
    	// are; then a plain path in the repository, the assets and the external files directory;
    	// or an artifact FQN in the repository and then the bundle.
    	String resolvedPath = null;

    	if ( pathToResolve == null ) {
    		return resolvedPath;
    	}

    	String bundleResolvedPath;
    	try {
    		// Returns the input unchanged unless a bundle copy exists or was just made, in which
    		// case an absolute path comes back and is returned as is below.
    		bundleResolvedPath = resolveFileFromBundle( pathToResolve );
    	} catch (Exception e) {
    		e.printStackTrace();
    		// If the bundle step throws, the caller gets the original name rather than null.
    		return pathToResolve;
    	}

	    try {
			String fileName = FilenameUtils.getName( bundleResolvedPath );
	    	// Example: "img/_logo.png" becomes "img/logo.png"; getFullPath keeps the trailing
	    	// separator, so no slash is added.
	    	if ( fileName.startsWith("_") ) {
	    		fileName = fileName.substring(1);
	    		bundleResolvedPath = FilenameUtils.getFullPath(bundleResolvedPath) + fileName;
	    	}
	    	
	    	if ( bundleResolvedPath.startsWith("/") )
	    	{
	    		resolvedPath = bundleResolvedPath;
	    	} else {
		    	// Before init has chosen a repository, names are returned without any lookup.
		    	if ( localRepositoryHome == null ) {
		    		resolvedPath = bundleResolvedPath;
		    	} else if ( !bundleResolvedPath.contains(":") ) {//no scheme or fqn in the name, it is a plain path
		    		File repositoryRoot;
		    		if ( rootArtifact != null ) {
		    			// Plain paths are resolved under the root artifact's directory inside the
		    			// repository when one is configured.
		    			repositoryRoot = new File( localRepositoryHome, rootArtifact.getRelativePath() + File.separator + bundleResolvedPath );
		    		} else {
		    			repositoryRoot = new File( localRepositoryHome, bundleResolvedPath );
					}
        
		    		if ( !repositoryRoot.exists() ) {
		    			try {
	                        // Opening the asset is only an existence probe; the asset-relative
	                        // name is returned, not a filesystem path.
	                        InputStream in = applicationService.getContext().getAssets().open(bundleResolvedPath);
	                        in.close();
	                        resolvedPath = bundleResolvedPath;
		    			} catch (IOException e) {		    				
				            File externalizeCacheDir = applicationService.getExternalFilesDir();
				            if ( externalizeCacheDir != null )
				            {
					        	// Uses the original argument, not the name with its "_" stripped.
					        	File rmarFile = new File(externalizeCacheDir, pathToResolve);
					        	if ( rmarFile.exists() )
				            		resolvedPath = rmarFile.getAbsolutePath();
				            }
		    			}
		    		}else{
		    			resolvedPath = repositoryRoot.getAbsolutePath();
		    		}
        
		    	} else {
		    		File physicalPath;
		    		String relativePath = new String();
		
		    		// Example: "<fqn>/img/x.png" resolves to the artifact's relative path plus
		    		// "/img/x.png", while a bare "<fqn>" resolves to the artifact's relative path
		    		// alone.
		    		if ( !bundleResolvedPath.contains("/") ) {
		    			//only a promise or fqn without a path part
		    			Artifact artifact = Artifact.createFromFQN( bundleResolvedPath );
		    			relativePath = artifact.getRelativePath();
		    		} else {
		    			//the part before the first "/" names the artifact
		    			String repositoryName = StringUtils.substringBefore(bundleResolvedPath, "/");

		    			Artifact artifact = Artifact.createFromFQN( repositoryName );
		    			relativePath = artifact.getRelativePath();		    			
		    			
		    			//Add the rest of the path (the one after the promise)
		    			relativePath += File.separator + StringUtils.substringAfter(bundleResolvedPath, "/");
		    		}
		
		    		physicalPath  = new File(localRepositoryHome, relativePath);
		
		    		if ( !physicalPath.exists() ) {
		    			// Not in the repository: falls back to the bundle copy or the asset under
		    			// the same relative path, or returns that relative path itself.
		    			resolvedPath = resolveFileFromBundle(relativePath);
		    		} else {
		    			resolvedPath = physicalPath.getAbsolutePath();
		    		}
		    	}
	    	}
	    }catch(Exception e) {
	    	// On any error, the name as it was after the bundle step and "_" handling is returned.
	    	resolvedPath = bundleResolvedPath;
    		e.printStackTrace();
    	}
    	
    	return resolvedPath;
    }
    
    /**
     * Children are deleted first because File.delete fails on a non-empty directory; failures are
     * not reported.
     */
    protected void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()){
                DeleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }
    
    // Copies a missing file from the assets to the bundle dir (or to its cache location)
    String resolveFileFromBundle(String pathToResolve){
    	// Returns the input when it already exists as a file. Otherwise, a path containing "cache"
    	// is its own target, with the asset name taken after "cache/", so ".../cache/fr/menu.json"
    	// reads the asset "fr/menu.json"; any other path maps to bundleHome/path. The asset is
    	// copied there if the target is missing, and the target's absolute path is returned only
    	// if it existed or the copy finished.
    	String resolvedPath = pathToResolve;
    	
    	File resolvedPathAsFile = new File(resolvedPath);
    	if ( !resolvedPathAsFile.exists() ) {			
 			File bundledFileAsFile = null;
    		InputStream inputStream = null;
			
			String assetResource = pathToResolve;
    		if (resolvedPathAsFile.getAbsolutePath().contains("cache")){
    			bundledFileAsFile = new File(pathToResolve);
    			int index = pathToResolve.lastIndexOf("cache");
    			assetResource = pathToResolve.substring(index + "cache".length() + 1);
    			
    		} else {
    			bundledFileAsFile = new File(bundleHome, pathToResolve);
    		}
    		
 			if ( !bundledFileAsFile.exists() ) {
 				if (Cocos2dxActivity.LOG_ENABLE)
 					System.out.println("Copy from assets to bundle dir -"+pathToResolve);
 				// The target's parent directories must exist before FileOutputStream can create
 				// the file.
 				if ( !bundledFileAsFile.getParentFile().exists() )
 					bundledFileAsFile.getParentFile().mkdirs();
    			try {
                    inputStream = applicationService.getContext().getAssets().open(assetResource);
                    if ( inputStream != null ){
		    			FileOutputStream outputStream = null;
		    			try {
		        			outputStream = new FileOutputStream(bundledFileAsFile);
		        			IOUtils.copy(inputStream , outputStream);
		        			// Set only after the copy completes, so a failed copy leaves the
		        			// original input as the result.
		        			resolvedPath = bundledFileAsFile.getAbsolutePath();
		        		} catch (FileNotFoundException e) {
		        			if (Cocos2dxActivity.LOG_ENABLE)
		        				e.printStackTrace();
		        		} finally {
		        			IOUtils.closeQuietly(inputStream);
		        			IOUtils.closeQuietly(outputStream);
		        		}
                    }
    			} catch (IOException e) {
        			// A copy cut short must not be taken for the bundled file later.
        			bundledFileAsFile.delete();
        			if (Cocos2dxActivity.LOG_ENABLE)
        				e.printStackTrace();
    			}
    		} else {
    			// An earlier copy is reused without reading the asset again.
    			resolvedPath = bundledFileAsFile.getAbsolutePath();
    		}
    	}
    	
    	return resolvedPath;
    }
    
    /**
     * For a non-English preference, tries "language/<lang>/<name>" first and falls back to the
     * plain name only when that lookup returns null.
     */
    public String resolveFilename(String sourceFilename){
    	String localLangToUse = languageService.getPreferredLanguage();

    	String relPath = null;
    	String resolvedPath = null;

    	if (localLangToUse != null && !localLangToUse.equals("en")) {
    		relPath = "language/"+localLangToUse+"/" + sourceFilename;
    		
    		resolvedPath = lookForFileInternal(relPath);
    	}
    	if (resolvedPath == null) {
    		resolvedPath = lookForFileInternal(sourceFilename);    		
    	}

    	return resolvedPath;
    }
    
    /**
     * Copies any files missing from the new download out of the current repository, then records
     * the download as the downloaded pointer and clears the temp pointer, so the next lazy-loading
     * init promotes it. Does nothing if either directory is missing.
     */
    void syncronizeRepository(ArtifactsUpdateContext updateContext ) throws IOException{
    	if ( localRepositoryHome != null && localRepositoryHome.exists() ) {
    		if ( updateContext.repositoryHome.exists() ) {
    			copyDirectory(localRepositoryHome , updateContext.repositoryHome);
    			userDataService.put(LAST_DOWNLOAD_REPOSITORY, updateContext.repositoryHome.getAbsolutePath());
    			userDataService.remove(LAST_TEMP_REPOSITORY);
    			userDataService.save();
    		}
    	}
    	
    }
}
