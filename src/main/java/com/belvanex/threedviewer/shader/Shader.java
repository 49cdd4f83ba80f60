/*
 * Picks a matching pair of GLSL vertex and fragment source strings for the render type fixed at
 * construction. PRINTSPACE gets the plain position-only pair, and both cross modes share one
 * vertex source. Every other type falls through to the directional-light pair.
 */
package com.belvanex.threedviewer.shader;

import com.belvanex.threedviewer.Xyz;

public class Shader {
    private Xyz.RenderType mType;

    /**
     * Without an argument the type is MODEL, which takes the default directional-light branch in
     * both getters.
     */
    public Shader(){
        mType = Xyz.RenderType.MODEL;
    }

    public Shader(Xyz.RenderType type){
        mType = type;
    }

    public String getVertex(){
        switch(mType){
            case PRINTSPACE:
                return VertexShader.getNormalVertexShader();
            case CROSS_VERTICALLY:
            case CROSS_HORIZONTALLY:
                return VertexShader.getCrossEyedVertexShader();
            default:
                return VertexShader.getDirectionalLightVertexShader();
        }
    }

    public String getFragment(){
        switch(mType){
            case PRINTSPACE:
                return FragmentShader.getNormalFragmentShader();
            case CROSS_VERTICALLY:
            case CROSS_HORIZONTALLY:
                // mType is passed on so the fragment source can differ between the vertical and
                // horizontal cross modes, while the vertex source is shared.
                return FragmentShader.getCrossEyedFragmentShader(mType);
            default:
                return FragmentShader.getDirectionalLightFragmentShader();
        }
    }
}
