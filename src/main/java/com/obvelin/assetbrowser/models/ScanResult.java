/*
 * Collects absolute paths of scanned files into six category sets and keeps a count per type,
 * keyed by the MIME type found for each file or, failing that, by its extension. addFile looks the
 * type up through MimeTypeMap and then the ContentResolver, picks a category from the type's
 * prefix, and records the path. join merges another result into this one, summing counts key by
 * key. Instances cross components as a Parcelable; only rootPath, the six sets and the counts are
 * written, not the Context or packageName.
 */
package com.obvelin.assetbrowser.models;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Represents the result of a directory scan, categorized by file type and extension count
 */
public class ScanResult implements Parcelable{
	/**
	 * Rebuilds instances through the Parcel constructor, which must read fields in exactly the
	 * order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<ScanResult>
			CREATOR = new Parcelable.Creator<ScanResult>(){
		@Override
		public ScanResult createFromParcel(Parcel pc)
		{
			return new ScanResult(pc);
		}

		@Override
		public ScanResult[] newArray(int size)
		{
			return new ScanResult[size];
		}
	};

	//===============================================================================
	//
	// PRIVATE MEMBERS
	//
	//===============================================================================
	private Context _context;

	//===============================================================================
	//
	// PUBLIC MEMBERS
	//
	//===============================================================================
	public HashSet<String> imageFiles;
	public HashSet<String> videoFiles;
	public HashSet<String> audioFiles;
	public HashSet<String> textFiles;
	public HashSet<String> binaryFiles;
	public HashSet<String> otherFiles;

	/**
	 * Values are file counts; keys are MIME types when one is found, otherwise the text after the
	 * last dot of the path.
	 */
	public Hashtable<String, Integer> countByExtension;
	public String rootPath;
	/**
	 * Not written to the parcel, so it is null on an unparceled copy.
	 */
	public String packageName;

	//===============================================================================
	//
	// INITIALIZATION
	//
	//===============================================================================
	public ScanResult(Context c){
		// The Context is used only for the ContentResolver fallback in determineMimeType.
		_context = c;
		imageFiles = new HashSet<String>();
		videoFiles = new HashSet<String>();
		audioFiles = new HashSet<String>();
		textFiles = new HashSet<String>();
		binaryFiles = new HashSet<String>();
		otherFiles = new HashSet<String>();

		countByExtension = new Hashtable<String, Integer>();
	}

	//===============================================================================
	//
	// PRIVATE METHODS
	//
	//===============================================================================
	private String determineMimeType(String path){

		// lastIndexOf finds the final dot anywhere in the path, so /x/a.tar.gz gives gz; no dot
		// gives an empty extension.
		int lastDotLoc = path.lastIndexOf('.');
		String fileExtension = (lastDotLoc > 0) ? path.substring(lastDotLoc + 1) : "";
		// MimeTypeMap takes the extension without its dot and returns null for unknown ones.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

		// Fallback: ask the ContentResolver for the type of a file Uri; the result may still be
		// null.
		if(mimeType == null){
			Uri uri = Uri.fromFile(new File(path));
 			ContentResolver cR = _context.getContentResolver();
 			mimeType = cR.getType(uri);
		}

		return mimeType;
	}

	//===============================================================================
	//
	// PUBLIC METHODS
	//
	//===============================================================================
	public void addFile(File file){
		String filePath = file.getAbsolutePath();
		// With no dot, lastIndexOf gives -1, so the whole path becomes the extension.
		String extension = filePath.substring(filePath.lastIndexOf('.') + 1);
		String mimeType = determineMimeType(filePath);
		// The extension stands in for a missing MIME type, so the count key and the prefix tests
		// below are never null.
		mimeType = mimeType != null ? mimeType : extension;

		if(countByExtension.containsKey(mimeType)){
			countByExtension.put(mimeType, countByExtension.get(mimeType) + 1);
		}
		else{
			countByExtension.put(mimeType, 1);
		}

		// Categories are tested by prefix in this order; e.g. image/png goes to imageFiles and
		// application/json falls through to otherFiles. The count above rises even when the path
		// is already in its set, so counts can exceed set sizes.
		if(mimeType.startsWith("image")){
			imageFiles.add(filePath);
			return;
		}
		else if(mimeType.startsWith("audio")){
			audioFiles.add(filePath);
			return;
		}
		else if(mimeType.startsWith("video")){
			videoFiles.add(filePath);
			return;
		}
		else if(mimeType.startsWith("text")){
			textFiles.add(filePath);
			return;
		}
		else if(mimeType.startsWith("binary")){
			binaryFiles.add(filePath);
		}
		else{
			otherFiles.add(filePath);
		}
	}

	private boolean isText(String filePath){
		return fileEndsWith(filePath, ".txt", ".xml", ".html", ".htm", ".json", ".log", ".js");
	}

	private boolean isBinary(String filePath){
		return false;
	}

	private boolean isImage(String filePath){
		return isVideo(filePath);
	}

	private boolean isVideo(String filePath){
		return fileEndsWith(filePath, ".mp4", ".mov", ".avi");
	}

	private boolean isAudio(String filePath){
		return fileEndsWith(filePath, ".wav", ".mp3", ".midi");
	}

	/**
	 * Stops at the first suffix that matches; the test is case-sensitive, so A.TXT does not match
	 * .txt.
	 */
	private boolean fileEndsWith(String filePath, String ... extensions){
		boolean match = false;
		for(String ext : extensions){
			if(filePath.endsWith(ext)){
				match = true;
				break;
			}
		}

		return match;
	}

	/**
	 * Sets drop paths already present, while counts are summed, so joining a result with itself
	 * keeps every set size but doubles every count.
	 */
	public void join(ScanResult r){
		imageFiles.addAll(r.imageFiles);
		videoFiles.addAll(r.videoFiles);
		audioFiles.addAll(r.audioFiles);
		textFiles.addAll(r.textFiles);
		binaryFiles.addAll(r.binaryFiles);
		otherFiles.addAll(r.otherFiles);

		for(String ext : r.countByExtension.keySet()){
			if(countByExtension.containsKey(ext)){
				countByExtension.put(ext, countByExtension.get(ext) + r.countByExtension.get(ext));
			}
			else{
				countByExtension.put(ext, r.countByExtension.get(ext));
			}
		}
	}

	/**
	 * otherFiles is not included in the summary.
	 */
	public String debugString(){
		return "ScanResult [" +
				"IMG: " + imageFiles.size() + ", " +
				"VID: " + videoFiles.size() + ", " +
				"AUD: " + audioFiles.size() + ", " +
				"TXT: " + textFiles.size() + ", " +
				"BIN: " + binaryFiles.size() + "]";
	}

	private void d(String msg){
	}

	//===============================================================================
	//
	// PARCELABLE METHODS
	//
	//===============================================================================
	@Override
	public int describeContents(){
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){
		// Write order is rootPath, the six sets in fixed order, then the entry count followed by
		// key/value pairs; the Parcel constructor reads them back in that same sequence.
		dest.writeString(rootPath);

		// Each set is copied into a list because Parcel writes string lists; the unspecified
		// HashSet order does not matter, since the reader rebuilds sets.
		dest.writeStringList(new ArrayList<String>(imageFiles));
		dest.writeStringList(new ArrayList<String>(videoFiles));
		dest.writeStringList(new ArrayList<String>(audioFiles));
		dest.writeStringList(new ArrayList<String>(textFiles));
		dest.writeStringList(new ArrayList<String>(binaryFiles));
		dest.writeStringList(new ArrayList<String>(otherFiles));

		// The size goes first so the reader knows how many key/value pairs follow.
		dest.writeInt(countByExtension.size());
		for(String k : countByExtension.keySet()){
			dest.writeString(k);
			dest.writeInt(countByExtension.get(k));
		}
	}

	/**
	 * Used by CREATOR; _context and packageName are left null here.
	 */
	public ScanResult(Parcel pc){
		rootPath = pc.readString();

		imageFiles = new HashSet<String>(pc.createStringArrayList());
		videoFiles = new HashSet<String>(pc.createStringArrayList());
		audioFiles = new HashSet<String>(pc.createStringArrayList());
		textFiles = new HashSet<String>(pc.createStringArrayList());
		binaryFiles = new HashSet<String>(pc.createStringArrayList());
		otherFiles = new HashSet<String>(pc.createStringArrayList());

		int counts = pc.readInt();
		// The initial capacity is sized to the number of entries about to be read.
		countByExtension = new Hashtable<String, Integer>(counts);
		for(int i = 0; i < counts; i++){
			String k = pc.readString();
			int v = pc.readInt();
			countByExtension.put(k, v);
		}
	}
}
