/*
 * Imports bundled asset files into the database one at a time and reports overall progress and
 * completion to a delegate. The constructor picks the folder from two Settings flags: "Addons" if
 * the DIY import has not been done, otherwise "Patch" if a patch is pending, otherwise nothing
 * starts. Each file goes to DBManage, which has this class as its callback. Its callbacks advance
 * _fileIndex and call next or nextPatch again, until the index reaches the file count; then
 * success is reported and destroy releases the references.
 */
package com.evneren.gugu.create.manager;

import android.content.Context;
import android.os.Message;

import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.interfaces.IDBImportDelegate;
import com.evneren.gugu.utils.Settings;

import java.io.IOException;

/**
 * Import MANAGER
 *
 */
public class DIYImportManager implements IDBImportDelegate {
	
	private Context _context;	
	private DBManage _dbManage;
	private IDIYImportDelegate _delegate;
	/**
	 * Index of the file being imported; it advances once per file, whether that import succeeded
	 * or failed.
	 */
	private int _fileIndex = 0;
	private int _filesCount = 0;
	private String[] _files = null;
	/**
	 * Overall progress from 0 to 100; it is sent again at the start of each file.
	 */
	private float _percentage = 0f;
	
	public DIYImportManager(Context activity, IDIYImportDelegate delegate) {
		 _context = activity;
		 _delegate = delegate;
		 
		 try {
			_dbManage = new DBManage(_context);
			_dbManage.setCallBack(this);
			
			if(Settings.hasDIYImported() ==  false){
			    _files = _context.getAssets().list("Addons");
	            _filesCount = _files.length;
	            //addons
	            CreateUtils.trace(this,"DIYImportManager !hasDIYImported ==next");
	            next();
                }else{
                if(Settings.hasDIYPatch() ==  false){
                    CreateUtils.trace(this,"DIYImportManager hasDIYImported !Settings.hasDIYPatch()==return");
                    return;
        	    }else{
                    //Patch
        	        _files = _context.getAssets().list("Patch");
                    _filesCount = _files.length;
                    CreateUtils.trace(this,"DIYImportManager hasDIYImported Settings.hasDIYPatch() ==nextPatch");
                    nextPatch();
        	    }
            }	    	

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImportProgress(int progress) {
		// Each file owns an equal share of 100. Finished files fill index × share, and the current
		// file fills its own share in proportion. With 4 files, index 1 and progress 50, the share
		// is 25 and the result is 25 + 12.5 = 37.5.
		float unit = 100f / _filesCount;
		
		float check = _fileIndex * unit;
		_percentage = ((progress / 100f) * unit) + check;
		
		CreateUtils.trace(this, "onImportProgress() progress " + progress + ", index " + _fileIndex+ ", files " + _filesCount+ ", percentage " + _percentage);
				
		_delegate.onDIYImportProgress(_percentage);
	}

	@Override
	public void onImportMessageHandle(Message message) {
		
	}
	@Override
	public void onImportComplete() {
		_fileIndex++;
		// The flags are read again here, so the folder that continues depends on their values at
		// this callback. If the import is done and no patch is pending, the chain stops without
		// reporting success.
		if(Settings.hasDIYImported() ==  false){
            CreateUtils.trace(this,"onImportComplete !Settings.hasDIYImported()==next");
		    next();
	    }else{
	            //Patch
	            if(Settings.hasDIYPatch() ==  false){
	                
	            }else{
	                CreateUtils.trace(this,"onImportComplete Settings.hasDIYImported() Settings.hasDIYPatch()==nextPatch");
	                nextPatch();
	            }
             
	    }					
	}

	@Override
	public void onImportError(Exception e) {
		// A failed file is counted and skipped, so the remaining files are still imported.
		_fileIndex++;
		if(Settings.hasDIYImported() ==  false){
		    CreateUtils.trace(this,"onImportError !Settings.hasDIYImported()==next");
		    next();
	    }else{
	            //Patch
	            if(Settings.hasDIYPatch() ==  false){
	                
	            }else{
	                 CreateUtils.trace(this,"onImportError Settings.hasDIYImported() Settings.hasDIYPatch()==nextPatch");
	                 nextPatch();
	            }
	    }	
	}

	protected void next() {
		// At the end, success is reported once, and destroy then nulls the delegate and DBManage.
		if(_fileIndex == _files.length) {
			if(_delegate != null) {
				_delegate.onDIYImportSuccess();
			}
			
			destroy();
		} else {
			
			_delegate.onDIYImportProgress(_percentage);
			
			String file = _files[_fileIndex];
			try {
				_dbManage.createResources("Addons/"+file , true);
			} catch (IOException e) {
				e.printStackTrace();
				// A thrown failure takes the same path as a reported error: the index advances and
				// the next file starts.
				onImportError(e);
			}
		}
	}
	/**
	 * Same stepping as next, but over the "Patch" asset folder.
	 */
	protected void nextPatch() {
        if(_fileIndex == _files.length) {
            if(_delegate != null) {
                _delegate.onDIYImportSuccess();
            }
            
            destroy();
        } else {
            
            _delegate.onDIYImportProgress(_percentage);
            
            String file = _files[_fileIndex];
            try {
                _dbManage.createResources("Patch/"+file , true);
            } catch (IOException e) {
                e.printStackTrace();
                onImportError(e);
            }
        }
    }

	public void destroy() {
		_context = null;
		_delegate = null;
		_files = null;
		// DBManage is cleaned up and dropped, so this manager cannot import again.
		_dbManage.cleanUp();
		_dbManage = null;
	}

	public interface IDIYImportDelegate {

		void onDIYImportProgress(float percentage);
		void onDIYImportSuccess();
		
	}
}
