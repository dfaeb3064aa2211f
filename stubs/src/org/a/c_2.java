// Stand-in for jsoup's renamed Connection; hands every call on to org.jsoup.Connection.
package org.a;

import java.io.IOException;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.f;

public class c_2 {
    private final Connection connection;

    private c_2(Connection connection) {
        this.connection = connection;
    }

    public static c_2 a(String url) {
        return new c_2(Jsoup.connect(url));
    }

    public c_2 a(String key, String value) {
        connection.data(key, value);
        return this;
    }

    public c_2 b(String userAgent) {
        connection.userAgent(userAgent);
        return this;
    }

    public c_2 b(boolean ignoreContentType) {
        connection.ignoreContentType(ignoreContentType);
        return this;
    }

    public c_2 a(boolean ignoreHttpErrors) {
        connection.ignoreHttpErrors(ignoreHttpErrors);
        return this;
    }

    public c_2 a(int millis) {
        connection.timeout(millis);
        return this;
    }

    public f a() throws IOException {
        return new f(connection.get());
    }
}
