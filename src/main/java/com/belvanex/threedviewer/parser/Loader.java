/*
 * Abstract base for 3D model loaders. It holds either a source File built from a path or an
 * Object3D it was given, and each subclass supplies parse() to produce the object.
 */
package com.belvanex.threedviewer.parser;

import com.belvanex.threedviewer.renderer.object.Object3D;

import java.io.File;

/**
 * Loader provides the basic method for loading 3D object.
 */
public abstract class Loader {
    private Object3D mObject;
    private File mFile;
    
    /**
     * Each constructor sets only one field; the other stays null until changed.
     */
    public Loader(String path) {
    	mFile = new File(path);
    }

    public Loader(Object3D object) {
        mObject = object;
    }

    /**
     * Parse the object
     * @throws ParsingException if there is any error when load 3D object.
     * */
    protected abstract Object3D parse() throws ParsingException;
    
    public File getFile() {
    	return mFile;
    }

    Object3D getObject3D() {
        return mObject;
    }

    void setObject3D(Object3D object) {
        this.mObject = object;
    }
}
