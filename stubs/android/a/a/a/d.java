// Stand-in (not the real SDK) for the promotion SDK's obfuscated callback interface a.a.a.d.
package a.a.a;

/**
 * Callback given to the promotion dialog builder.
 */
public interface d {
    void a(int i);
}
