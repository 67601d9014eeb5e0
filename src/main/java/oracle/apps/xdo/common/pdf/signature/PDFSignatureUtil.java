/*
 * Loads a PKCS12 keystore, takes its first private-key entry and signs a PDF with a detached CMS
 * signature through PDFBox and Bouncy Castle. When pdf-security is "true", the input is first
 * encrypted in memory with 128-bit standard protection and reloaded, so the signature is added to
 * the protected document. The signed result goes to signedPath through an incremental save, and
 * the document and output stream are closed in finally blocks.
 */
package oracle.apps.xdo.common.pdf.signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs a PDF with the key of a PKCS12 file (detached CMS signature), and
 * encrypts it first when pdf-security is "true".
 * Properties: signature-pkcs12-path, signature-pkcs12-password, pdf-security,
 * pdf-open-password, pdf-permissions-password.
 */
public class PDFSignatureUtil
{
  public static void applySignature(String unsignedPath, String signedPath, Properties p)
    throws Exception
  {
    // A missing password property means an empty password, and the same password also unlocks the
    // key entry below.
    String pwd = p.getProperty("signature-pkcs12-password", "");
    KeyStore ks = KeyStore.getInstance("PKCS12");
    InputStream ksIn = new FileInputStream(p.getProperty("signature-pkcs12-path"));
    try
    {
      ks.load(ksIn, pwd.toCharArray());
    }
    finally
    {
      ksIn.close();
    }
    String alias = null;
    // Only the first key entry in the keystore's enumeration order is used; certificate-only
    // entries are skipped.
    for (Enumeration e = ks.aliases(); e.hasMoreElements(); )
    {
      String a = (String) e.nextElement();
      if (ks.isKeyEntry(a))
      {
        alias = a;
        break;
      }
    }
    if (alias == null)
      throw new IllegalArgumentException("No private key in " + p.getProperty("signature-pkcs12-path"));
    final PrivateKey key = (PrivateKey) ks.getKey(alias, pwd.toCharArray());
    final Certificate[] chain = ks.getCertificateChain(alias);

    PDDocument doc;
    if ("true".equals(p.getProperty("pdf-security")))
    {
      String open = p.getProperty("pdf-open-password", "");
      // Without a permissions password, the owner password equals the open password.
      String owner = p.getProperty("pdf-permissions-password", open);
      PDDocument plain = PDDocument.load(new File(unsignedPath));
      ByteArrayOutputStream enc = new ByteArrayOutputStream();
      try
      {
        StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, open, new AccessPermission());
        policy.setEncryptionKeyLength(128);
        plain.protect(policy);
        plain.save(enc);
      }
      finally
      {
        plain.close();
      }
      // The encrypted bytes are reopened with the owner password, so signing works on the
      // protected file.
      doc = PDDocument.load(enc.toByteArray(), owner);
    }
    else
    {
      doc = PDDocument.load(new File(unsignedPath));
    }

    OutputStream out;
    try
    {
      // If the output file cannot be opened, the loaded document is closed before rethrowing,
      // since the later finally does not yet cover it.
      out = new FileOutputStream(signedPath);
    }
    catch (Exception e)
    {
      doc.close();
      throw e;
    }
    try
    {
      PDSignature sig = new PDSignature();
      sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
      sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
      // chain[0] is taken as the signer certificate, and its subject name becomes the signature
      // name.
      sig.setName(((X509Certificate) chain[0]).getSubjectX500Principal().getName());
      sig.setSignDate(Calendar.getInstance());
      doc.addSignature(sig, new SignatureInterface()
      {
        public byte[] sign(InputStream content)
        {
          try
          {
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            // An RSA key gives "SHA256withRSA", while an EC key gives "SHA256withECDSA", because
            // JCA names EC signatures ECDSA.
            String alg = key.getAlgorithm();
            gen.addSignerInfoGenerator(
              new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256with" + ("EC".equals(alg) ? "ECDSA" : alg)).build(key),
                       (X509Certificate) chain[0]));
            gen.addCertificates(new JcaCertStore(Arrays.asList(chain)));
            // Passing false makes the signature detached: the content PDFBox supplies is signed
            // but not embedded.
            return gen.generate(new CMSProcessableByteArray(IOUtils.toByteArray(content)), false).getEncoded();
          }
          catch (Exception e)
          {
            // sign cannot throw checked exceptions, so any failure is wrapped in an unchecked one.
            throw new IllegalStateException("PDF signing failed: " + e, e);
          }
        }
      });
      // PDFBox calls sign during this incremental save, so the signature bytes are produced here.
      doc.saveIncremental(out);
    }
    finally
    {
      out.close();
      doc.close();
    }
  }
}
