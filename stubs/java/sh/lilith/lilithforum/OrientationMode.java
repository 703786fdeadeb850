// Stand-in for the forum module (sh.lilith.lilithforum), which is not served.
package sh.lilith.lilithforum;

public enum OrientationMode {
    ROTATABLE
}
