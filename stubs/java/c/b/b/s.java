// Stand-in for Volley's VolleyError (obfuscated c.b.b.s): the error a request ends with.
package c.b.b;

public class s extends Exception {
    public s(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public s(String message) {
        super(message);
    }
}
