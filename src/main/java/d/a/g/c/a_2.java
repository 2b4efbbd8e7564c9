package d.a.g.c;

/**
 * Builds a service URL from a base URL and the path segments under it.
 */
public final class a_2 {

    public static String a(String baseUrl, String[] segments) {
        StringBuilder url = new StringBuilder(baseUrl);
        for (String segment : segments) {
            url.append(segment).append('/');
        }
        return url.toString();
    }
}
