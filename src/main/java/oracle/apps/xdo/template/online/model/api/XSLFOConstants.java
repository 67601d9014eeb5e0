package oracle.apps.xdo.template.online.model.api;

// XSLFOConstants - marks the classes that write XSL-FO and XSLT; the namespace URIs are declared by
// each of them (see FONSResolver)
public interface XSLFOConstants
{
}
