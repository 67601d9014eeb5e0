/*
 * Builds a throwaway RSA key and a self-signed certificate in a PKCS12 file, then signs a blank
 * one-page PDF through PDFSignatureUtil.applySignature. The properties passed in also turn on
 * encryption. The result is reopened with the open password, and its CMS signature is checked with
 * Bouncy Castle against the embedded certificate.
 */
package oracle.apps.xdo.common.pdf.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFSignatureUtilTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Signs as CoreProcessor does, with pdf-security set back to true, and checks the result. */
  @Test
  public void signsAndEncryptsWithThePkcs12Key() throws Exception
  {
    KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    X500Name dn = new X500Name("CN=Report Signer");
    // Issuer and subject are the same DN, which makes the certificate self-signed; it is valid
    // from now for one day (86400000 ms).
    X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
      new JcaX509v3CertificateBuilder(dn, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                                      dn, kp.getPublic())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    KeyStore ks = KeyStore.getInstance("PKCS12");
    // load(null, null) initialises an empty keystore, which must happen before setKeyEntry.
    ks.load(null, null);
    // One password protects both the key entry and the file, matching the single
    // signature-pkcs12-password property below.
    ks.setKeyEntry("signer", kp.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
    File p12 = tmp.newFile("signer.p12");
    FileOutputStream ksOut = new FileOutputStream(p12);
    ks.store(ksOut, "secret".toCharArray());
    ksOut.close();

    File unsigned = tmp.newFile("unsigned.pdf");
    PDDocument doc = new PDDocument();
    doc.addPage(new PDPage());
    doc.save(unsigned);
    doc.close();

    Properties p = new Properties();
    p.setProperty("signature-pkcs12-path", p12.getPath());
    p.setProperty("signature-pkcs12-password", "secret");
    p.setProperty("pdf-security", "true");
    p.setProperty("pdf-open-password", "open");
    p.setProperty("pdf-permissions-password", "owner");
    File signed = new File(tmp.getRoot(), "signed.pdf");
    PDFSignatureUtil.applySignature(unsigned.getPath(), signed.getPath(), p);

    // The whole file is read into memory because getSignedContent and getContents cut their bytes
    // out of the raw file using the signature's byte range.
    byte[] all = new byte[(int) signed.length()];
    RandomAccessFile raf = new RandomAccessFile(signed, "r");
    raf.readFully(all);
    raf.close();

    // The open password is needed here because the signed file is encrypted.
    PDDocument result = PDDocument.load(signed, "open");
    assertTrue(result.isEncrypted());
    assertEquals(1, result.getSignatureDictionaries().size());
    PDSignature sig = result.getSignatureDictionaries().get(0);
    byte[] signedContent = sig.getSignedContent(all);
    byte[] contents = sig.getContents(all);
    result.close();

    // The signature is detached, so the signed bytes are supplied apart from the Contents blob.
    CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signedContent), contents);
    SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
    X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
    // verify checks the signature over the content with the certificate's public key, and the
    // subject check ties it to the generated signer.
    assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
    assertEquals(dn, holder.getSubject());
  }
}
