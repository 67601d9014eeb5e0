package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import oracle.apps.xdo.servlet.data.bind.StringBoundValue;

import org.junit.Test;

/**
 * A report made on a remote analytics request or Discoverer worksheet: its prompts are named
 * "saw.param.X" / "disco.param.X", and it has no layout until one is added.
 */
public class RemoteReportContextTest {

  @Test
  public void inputReadsAParameterWhoseNameHasDots() throws Exception {
    ReportContextImpl ctx = new ReportContextImpl();
    ctx.setBoundValue("saw.param.Region", new StringBoundValue("East"));
    ctx.setBoundValue("input", new StringBoundValue("${saw.param.Region}"));
    assertEquals("East", ctx.getString("input", null));
    assertArrayEquals(new String[] {"East"}, ctx.getStringArray("input", null));
  }

  @Test
  public void reportWithNoLayoutHasADefaultOutputFormat() {
    ReportContextImpl ctx = new ReportContextImpl();
    ctx.setOutputFormats(new String[][] {{"Data", "xml"}, {"PDF", "pdf"}});
    assertEquals("xml", ctx.getDefaultOutputFormat());
  }
}
