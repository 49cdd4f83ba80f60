/*
 * Holds three GLSL vertex shader sources as Java string constants, each rebuilt by concatenation
 * on every call and chosen by Shader according to render type. All three use the uMVPMatrix
 * uniform and a position attribute, so a caller can bind them by the same names. The lit variants
 * add uMVMatrix, uLightPos and aNormal, and only the cross-eyed one reads uCamera.
 */
package com.belvanex.threedviewer.shader;

public class VertexShader {

    /**
     * Lights each vertex with a point light in eye space and passes the result on as varyings. The
     * normal is moved into eye space by mapping both the vertex and vertex+normal through
     * uMVMatrix and subtracting, so translation cancels out. zval carries positive eye-space
     * depth, since eye space looks down -z. Diffuse is max(0, N·L) times the light's diffuse
     * colour, then scaled by 0.6, so a surface facing the light head-on gets 0.9 × 0.6 = 0.54 per
     * colour channel.
     */
    public static String getCrossEyedVertexShader(){
        return 	"uniform mat4 uMVPMatrix;      \n" +
                "uniform mat4 uMVMatrix;        \n" +
                "uniform vec3 uLightPos;       \n" +
                "uniform vec3 uCamera;\t     \n" +
                "attribute vec3 aPosition;     \n" +
                "attribute vec3 aNormal;       \n" +
                "varying vec4 ambient;         \n" +
                "varying vec4 diffuse;         \n" +
                "varying vec4 specular;        \n" +
                "varying float zval;           \n" +
                "void pointLight(\t\t\t\t \n" +
                "  in vec3 normal,\t\t\t \n" +
                "  inout vec4 ambient,\t\t \n" +
                "  inout vec4 diffuse,\t\t \n" +
                "  inout vec4 specular,\t\t \n" +
                "  in vec3 lightLocation,\t\t \n" +
                "  in vec4 lightAmbient,\t\t \n" +
                "  in vec4 lightDiffuse,\t\t \n" +
                "  in vec4 lightSpecular\t\t \n" +
                ") {\n" +
                "  ambient           = lightAmbient;\t\t     \n" +
                "  vec3 normalTarget = aPosition + normal;\t \n" +
                "  vec3 newNormal    = (uMVMatrix * vec4(normalTarget, 1)).xyz - (uMVMatrix * vec4(aPosition, 1)).xyz; \n" +
                "  newNormal         = normalize(newNormal);   \n" +
                "  vec3 eye = normalize(uCamera - (uMVMatrix * vec4(aPosition,1)).xyz);   \n" +
                "  vec3 vp  = normalize(lightLocation - (uMVMatrix * vec4(aPosition, 1)).xyz);  \n" +
                "  vec3 halfVector = normalize(vp + eye);\t                     \n" +
                "  float shininess = 50.0;\t\t\t\t                     \n" +
                "  float nDotViewPosition = max(0.0, dot(newNormal, vp));      \n" +
                "  diffuse = lightDiffuse * nDotViewPosition;\t\t\t         \n" +
                "}               \n" +
                "void main()     \n" +
                "{               \n" +
                "   gl_Position =  uMVPMatrix * vec4(aPosition, 1);     \n" +
                "   zval        = -(uMVMatrix * vec4(aPosition, 1)).z;  \n" +
                "   vec4 ambientTemp, diffuseTemp, specularTemp;        \n" +
                "   pointLight(normalize(aNormal), ambientTemp, diffuseTemp, specularTemp, uLightPos, vec4(0.15,0.15,0.15,1.0), vec4(0.9,0.9,0.9,1.0), vec4(0.4,0.4,0.4,1.0));  \n" +
                "   diffuse = diffuseTemp * 0.6; \n" +
                "} \n";
    }

    /**
     * Lambert shading per vertex: the normal goes through uMVMatrix with w = 0 so translation is
     * ignored, then max(N·L, 0) scales aColor into vColor. aColor is declared a uniform, so one
     * colour applies to the whole draw call. The pieces carry no newlines, so GLSL sees a single
     * line, and the padding inside the strings is only whitespace.
     */
    public static String getDirectionalLightVertexShader(){
        return  "uniform   mat4  uMVPMatrix;    " +
                "uniform   mat4  uMVMatrix;   \t"  +
                "uniform   vec3  uLightPos;\t    " +
                "attribute vec4  aPosition;     " +
                "uniform   vec4  aColor;        " +
                "attribute vec3  aNormal;\t\t" +
                "varying   vec4  vColor;        " +

                "void main()                    " +
                "{                                 vec3 modelViewVertex = vec3(uMVMatrix * aPosition); \t\t\t     vec3 modelViewNormal = vec3(uMVMatrix * vec4(aNormal, 0.0));         modelViewNormal = normalize(modelViewNormal);      \t\t\t\t     vec3 lightVector = normalize(uLightPos - modelViewVertex);           float diffuse = max(dot(modelViewNormal, lightVector), 0.0);         vColor = aColor * diffuse;            \t\t\t\t\t\t\t     gl_Position = uMVPMatrix   \t* aPosition; \t\t\t\t\t\t  }                              ";
    }

    public static String getNormalVertexShader(){
        return "uniform mat4 uMVPMatrix;" +
                "attribute vec4 aPosition;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * aPosition;" +
                "}";
    }
}
