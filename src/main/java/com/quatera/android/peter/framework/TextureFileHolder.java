/*
 * Caches TextureFile objects by file name, so each name maps to one instance sharing the manager.
 * setupFile creates an instance only on first request; later calls return it unchanged, even with
 * different settings. clearTexture marks every file as unloaded without deleting GL textures,
 * while removeDirect frees the texture it removes.
 */
package com.quatera.android.peter.framework;

import java.util.TreeMap;

public class TextureFileHolder {

	private TreeMap<String, TextureFile> files = new TreeMap<String, TextureFile>();
	private final TextureManager manager;
	
	TextureFileHolder(TextureManager manager){
		this.manager = manager;
	}
	
	
	public TextureFile setupFile(String fileName, int pixelformat, boolean isUseAlpha, boolean isAset){
		TextureFile texFile = files.get(fileName);
		if(texFile == null){
			texFile = new TextureFile(manager, fileName, pixelformat, isUseAlpha, isAset);
			files.put(fileName, texFile);
		}
		Platform.debugLog("setup:" + fileName);
		return texFile;
	}
	
	public void clearTexture(){
		for(TextureFile tf : files.values()){
			tf.texNo = -1;
		}
	}
	
	public void addDirect(TextureFile texFile){
		// Replaces any entry with the same name without freeing its texture.
		files.put(texFile.fileName, texFile);
	}
	
	public void removeDirect(String name) {
		TextureFile tf = files.remove(name);
		// The texture is freed only if the removed file holds a name above 0.
		if(tf != null && tf.texNo > 0){
			tf.freeMemory();
		}
	}
}
