/*
 * Supplies GLSL ES fragment shader sources as Java strings for Material's program. There is a flat
 * color taken from the aColor uniform, a pass-through of an interpolated vertex color, and
 * cross-eyed variants built per render type. The cross-eyed source is a shared header of varyings
 * and uniforms, a body chosen by type, and a closing brace. It expects uFlag, near and far to be
 * set through Material.
 */
package com.belvanex.threedviewer.shader;

import com.belvanex.threedviewer.Xyz;

/**
 * A class to get the default OpenGL ES 2.0 Fragment Shader Language shader
 * program which produce a color to the given fragment and the default
 * lightning Fragment Shader Language shader program which applies the
 * given varying color to the fragment.
 */
public class FragmentShader {

    /**
     * The default fragment shader program.
     */
    public static String getNormalFragmentShader() {
        // aColor is the uniform Material looks up under ACOLOR and fills in setColor.
        final String fragmentShader =
                  "precision mediump float;"
                + "uniform vec4 aColor;"
                + "void main() {"
                + "  gl_FragColor = aColor;"
                + "}";
        return fragmentShader;
    }

    /**
     * The basic lightning fragment shader program.
     */
    public static String getDirectionalLightFragmentShader() {
        // Writes vColor as interpolated from the vertex stage, so any lighting is done per vertex.
        final String lightFragmentShader =
                "precision mediump float;       "
                        + "varying vec4 vColor;          "
                        + "void main()                    "
                        + "{                                 "
                        + "gl_FragColor = vColor;     "
                        + "}                              ";
        return lightFragmentShader;
    }
    
    public static String getCrossEyedFragmentShader(Xyz.RenderType type) {
        // Varyings declared here must also be declared by the paired vertex shader, or linking
        // fails.
        String fs = " precision mediump float;\n" +
                "varying vec4 ambient;  \n" +
                "varying vec4 diffuse;  \n" +
                "varying vec4 specular; \n" + 
                
                "varying float zval;    \n" +
                "uniform int   uFlag;   \n" +
                "uniform float near;    \n" +
                "uniform float far ;    \n" +
                 
                "void main()\n" +
                "{\n" ;
        
        switch(type) {
        case CROSS_HORIZONTALLY:
                // Blue-gray base tinted by the diffuse term in red and green. When uFlag exceeds 2
                // it draws gray depth instead: depth = (far - zval) / (far - near), floored at 0.
                // With near 2, far 6 and zval 3 that is 0.75, so nearer surfaces come out
                // brighter.
                fs += "//vec4 finalColor = texture2D(sTexture, vTextureCoord); \n" +
                "  vec4 finalColor = vec4(0.30, 0.36, 0.45, 1.0); \n" +
                "       finalColor.x += diffuse.x;\n" +
                "       finalColor.y += diffuse.y;\n" +
                
                "       if (uFlag > 2) {          \n" +
                        
                "           float depth = max(0.0, (far - zval) / (far - near)); \n" +
                "           gl_FragColor = vec4(vec3(depth), 1.0);  \n" +
                "       } else {                        \n" +
                "           gl_FragColor = finalColor;  \n" +
                "       }                               \n";
                break;
        case CROSS_VERTICALLY:
                // Column interleave: gl_FragCoord.x sits on pixel centres, so 0.5 gives x 0 and
                // 1.5 gives x 1. uFlag 1 keeps odd columns and uFlag 2 even ones; every other
                // fragment is discarded.
                fs += "  vec4 finalColor = vec4(0.30, 0.36, 0.45, 1.0);          \n" +
                "  float x = ceil(gl_FragCoord.x) - 1.0;                        \n" +
                "  if((mod(x, 2.0) == 1.0 && uFlag == 1) || (mod(x, 2.0) == 0.0 && uFlag == 2)){\n" +
                "      finalColor.x += diffuse.x;  \n" +
                "      finalColor.y += diffuse.y;  \n" +
                "      gl_FragColor = finalColor;  \n" + 
                "\t } else {   \n" +  
                "\t   discard; \n" + 
                "\t }          \n";
                break;
        }

        // Any other render type leaves main with an empty body.
        fs += "} \n";
        
        return fs;
    }

}
