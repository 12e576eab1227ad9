// Stand-in for Luban (top.zibin.luban, not served): only what this app calls.
package top.zibin.luban;

/** Decides per path whether an image is compressed; false hands the file back unchanged. */
public interface CompressionPredicate {
    boolean apply(String path);
}
