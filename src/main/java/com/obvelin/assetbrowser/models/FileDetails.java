/*
 * Describes one file extracted under an unzip root as three parts (the root, the parent directory
 * relative to that root, and the file name) plus its size in bytes. The constructor strips one
 * trailing slash from the root and the relative parent, so the path builders can join the parts
 * with a single slash.
 */
package com.obvelin.assetbrowser.models;

import java.io.File;

public class FileDetails{
    private String _unzipPath;
    private String _relativePath;
    private String _name;
    private long _size;
    
    public FileDetails(String unzipPath, String relativePath, String name, long size){
        _unzipPath = unzipPath.endsWith("/") ? unzipPath.substring(0, unzipPath.length() - 1) : unzipPath;
        _relativePath = relativePath.endsWith("/") ? relativePath.substring(0, relativePath.length() - 1) : relativePath;
        _name = name;
        _size = size;
    }
    
    public static FileDetails fromFile(String unzipPath, File file){
        // Assumes the absolute path starts with unzipPath and cuts the remainder before the last
        // occurrence of the name; e.g. root /c/unzip and /c/unzip/res/a.png give /res/a.png, then
        // /res/, which the constructor trims to /res.
        String relPathWithFilename = file.getAbsolutePath().substring(unzipPath.length());
        String relPath = relPathWithFilename.substring(0, relPathWithFilename.lastIndexOf(file.getName()));
        
        return new FileDetails(unzipPath, relPath, file.getName(), file.length());
    }
    
    public String getRelativeParent(){
        return _relativePath;
    }
    
    public String getName(){
        return _name;
    }
    
    public long getSize(){
        return _size;
    }
    
    /**
     * An empty relative parent means the file sits directly in the unzip root, so no extra
     * separator is added.
     */
    public String containingDir(){
        return _unzipPath + (_relativePath.length() > 0 ? ("/" + _relativePath) : "");
    }
    
    public String relativePath(){
        return (_relativePath == null || _relativePath.length() == 0) ?
                _name : _relativePath + "/" + _name;
    }
    
    public String fullPath(){
        return containingDir() + "/" + _name;
    }
}
