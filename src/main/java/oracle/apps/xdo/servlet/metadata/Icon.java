/*
 * Holds the raw bytes of one folder's icon image.
 */
package oracle.apps.xdo.servlet.metadata;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Icon implements Serializable {
    public byte [] m_bytes;
}
