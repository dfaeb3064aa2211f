// Stand-in for jsoup's renamed Document; hands on to org.jsoup.nodes.Document.
package org.jsoup.nodes;

public class f {
    private final Document document;

    public f(Document document) {
        this.document = document;
    }

    public String x() {
        return document.text();
    }

    public String A() {
        return document.html();
    }
}
