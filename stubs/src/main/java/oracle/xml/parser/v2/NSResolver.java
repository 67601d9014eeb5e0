/* Stand-in for outside code that can't be had: the XML parser library's namespace prefix resolver. */
package oracle.xml.parser.v2;

public interface NSResolver {
    String resolveNamespacePrefix(String prefix);
}
