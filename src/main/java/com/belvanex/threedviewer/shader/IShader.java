/*
 * Contract for anything that hands back shader source as one String.
 */
package com.belvanex.threedviewer.shader;

public interface IShader {
    public String get();
}
