/*
 * Builds the XSL-FO layout-master-set for a template from the Property, Header and Footer children
 * of its top element. createLayoutMasterSet drives the work. makeSimplePageMasters first collects
 * page properties. A preprocess pass then prepares shared regions from Headers and Footers that
 * have no first or last pagePosition, and a second pass builds the first, last and other
 * simple-page-masters through fillPageContent and initPage. These passes share the regions and
 * pages held in instance fields, and mStaticRefs maps each region name to the Header or Footer
 * nodes whose content belongs in it.
 */
package oracle.apps.xdo.template.online.engine.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.dom.XDOHeader;
import oracle.apps.xdo.template.online.model.fo.FoNodeFactory;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.BaseNodeHelper;
import oracle.apps.xdo.template.online.model.util.XDODataUtility;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XDOPageLayout
{
  private static Logger sLog = XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.engine.impl");

  /**
   * Page-position keys for fillPageContent; only their being distinct matters.
   */
  private static final int FIRST = 100;
  private static final int LAST  = 200;
  private static final int OTHER = 300;

  private FoNodeFactory mFac    = null;
  private XMLDocument   mDoc    = null;

  // simple-page-master
  private String mPageSeqMaster = "master0";
  /**
   * Master-names of the simple-page-masters; mOtherPage is reassigned to master0 or other-page by
   * preprocessHeadersOrFooters.
   */
  private String mFirstPage     = "first-page";
  private String mLastPage      = "last-page";
  private String mOtherPage     = "other-page";

  /**
   * Region names of the region-before and region-after elements, and also the keys of mStaticRefs.
   */
  private String mFirstHeader   = "first-header";
  private String mFirstFooter   = "first-footer";
  private String mLastHeader    = "last-header";
  private String mLastFooter    = "last-footer";
  private String mOtherHeader   = "other-header";
  private String mOtherFooter   = "other-footer";

  /**
   * Attributes set on a page master when createRegionBody makes its region-body; a repeated key
   * keeps its last value.
   */
  private Map<String, String>        mPageProperties = new TreeMap<String, String>();
  // For referencing appropriate headers and footers.
  private Map<String, List<Element>> mStaticRefs     = new HashMap<String, List<Element>>();
  /**
   * Property keys that steer layout but are not copied as FO attributes; filled by the
   * constructor.
   */
  private Set<String>                mExcludeSet     = new HashSet<String>();

  /**
   * Each stays null until a Header or Footer, or the default case, needs that page.
   */
  private Element mFirstPageElement     = null;
  private Element mLastPageElement      = null;
  private Element mOtherPageElement     = null;

  /**
   * Created only when a first or last page exists.
   */
  private Element mPageSequenceMaster   = null;

  // To be attached to a proper simple-page-master element
  // before fo tree is created.
  private Element mFirstRegionBefore     = null;
  /**
   * Built in the preprocess pass; a later shared Header or Footer overwrites an earlier one. Each
   * is a single DOM node, so attaching it to a page moves it there.
   */
  private Element mFirstRegionAfter      = null;
  private Element mLastRegionBefore      = null;
  private Element mLastRegionAfter       = null;
  private Element mOtherRegionBefore     = null;
  private Element mOtherRegionAfter      = null;

  /**
   * Set by any first or last Header or Footer and never cleared, so a first-only header also
   * changes how the footer passes treat shared footers.
   */
  private boolean bNeedFirstOrLast = false;

  /**
   * The reference copies the page's master-name, so the page must already have been named by
   * createRegionBody.
   */
  private void addConditionalPage(Element pageAlt, Element pageElem,
                                  String cpmr, String pos)
  {
    String master_ref = pageElem.getAttribute("master-name");
    Element cpmrElem  = mDoc.createElementNS("http://www.w3.org/1999/XSL/Format", cpmr);
    cpmrElem.setAttribute("page-position", pos);
    cpmrElem.setAttribute("master-reference", master_ref);
    pageAlt.appendChild(cpmrElem);
  }

  private void applyPageProperties(Element elem)
  {
    for (Map.Entry<String, String> ent : mPageProperties.entrySet())
    {
      elem.setAttribute(ent.getKey(), ent.getValue());
    }
  }

  /**
   * Returns height value; copies the remaining properties to target.
   */
  private String applyRegionProperties(Element node, Element target)
  {
    // Stays null without a non-empty height; with several heights the last one wins.
    String h    = null;
    NodeList li = ((XMLElement)node).getChildrenByTagName("Property");

    if (li != null && li.getLength() > 0)
    {
      int len = li.getLength();

      for (int i = 0; i < len; ++i)
      {
        Element prop = (Element)li.item(i);
        String k     = prop.getAttribute("key");
        String v     = prop.getAttribute("value");

        // An empty height falls through to the else branch and is copied as an attribute.
        if (k != null && k.equals("height") &&
            v != null && v.length() > 0)
        {
          h = v;
        }
        else if (!mExcludeSet.contains(k))
        {
          target.setAttribute(k, v); // Copy all properties except "height" and excluded ones.
        }
      }
    }

    return h;
  }

  /**
   * Attaches the prepared other-page region (if any) to the page and sets the body margin.
   */
  private void attachOtherRegion(Element page, Element body,
                                 Element srcNode, boolean isHeader)
  {
    // Uses the region from preprocessHeadersOrFooters rather than the one initPage just built, so
    // the other page shows the shared header or footer. Nothing is attached if that region was
    // never prepared.
    Element otherRegion = isHeader ? mOtherRegionBefore : mOtherRegionAfter;
    String regionRef    = isHeader ? mOtherHeader : mOtherFooter;
    String marginTopOrBottom = isHeader ? "margin-top" : "margin-bottom";

    if (otherRegion != null)
    {
      String v = otherRegion.getAttribute("extent");

      if (isHeader)
      {
        page.insertBefore(otherRegion, body);
      }
      else
      {
        page.appendChild(otherRegion);
      }

      body.setAttribute(marginTopOrBottom, v);
      registerStaticRef(regionRef, srcNode);
    }
  }

  /**
   * The page is named and given the page properties only here, so this happens once, when its
   * first region-body is made.
   */
  private Element createRegionBody(Element page, String pageName)
  {
    Element body = mFac.createElement("region-body");
    String bref  = "region-body";
    body.setAttribute("region-name", bref);
    applyPageProperties(page);
    page.appendChild(body);
    page.setAttribute("master-name", pageName);
    return body;
  }

  private void initPage(Element page, Element srcNode, String pageName, String regionRef)
  {
    // The node's class decides whether it becomes region-before or region-after.
    boolean isHeader    = srcNode instanceof XDOHeader;
    String regionStr    = isHeader ? "region-before" : "region-after";
    XDOElement region   = mFac.createElement(regionStr);
    String h            = applyRegionProperties(srcNode, region);
    region.setAttribute("region-name", regionRef);
    Element body        = null;

    // A page reached a second time, for example the first page with both a first header and a
    // first footer, reuses its region-body.
    NodeList li = ((XMLElement)page).getChildrenByTagName("region-body",
                                                          "http://www.w3.org/1999/XSL/Format");

    if (li != null && li.getLength() != 0)
    {
      body = (Element)li.item(0);      // region-body exists.
    }
    else
    {
      body = createRegionBody(page, pageName);
    }

    // For the other page the region built above goes unused; attachOtherRegion adds the shared one
    // instead.
    if (pageName.equals(mOtherPage))
    {
      attachOtherRegion(page, body, srcNode, isHeader);
    }

    String sum = h;

    // Headers are placed only on the first page and footers only on the last. A header with
    // pagePosition last, or a footer with first, leaves the page with just its region-body.
    if (isHeader)
    {
      if(pageName.equals(mFirstPage))
      {
        if (mFirstRegionBefore != null)
        {
          // When the shared header also shows on the first page, both share this region. A 1in
          // first header with a 0.5in shared header gives the extent and margin-top the sum of the
          // two, via addMeasures.
          sum = mFirstRegionBefore.getAttribute("extent");
          sum = XDODataUtility.addMeasures(h, sum);    // add
        }

        region.setAttribute("extent", sum);
        body.setAttribute("margin-top", sum);
        // Appending the body again moves it after the region; createLayoutMasterSet then puts the
        // body first, the order XSL-FO requires (body, before, after).
        page.appendChild(region);
        page.appendChild(body);

        // A shared footer, when one exists, goes below the body and sets its bottom margin.
        if (mFirstRegionAfter != null)
        {
          page.appendChild(mFirstRegionAfter);
          String v = mFirstRegionAfter.getAttribute("extent");
          body.setAttribute("margin-bottom", v);
        }

        registerStaticRef(regionRef, srcNode);
      }
    }
    else
    {
      if(pageName.equals(mLastPage))
      {
        // Mirror of the first-page header case: a shared footer shown on the last page adds its
        // extent to this footer's height.
        if (mLastRegionAfter != null)
        {
          sum = mLastRegionAfter.getAttribute("extent");
          sum = XDODataUtility.addMeasures(h, sum);    // add
        }

        region.setAttribute("extent", sum);
        body.setAttribute("margin-bottom", sum);

        // The shared header goes first, then the body and this footer; createLayoutMasterSet later
        // moves the body to the front.
        if (mLastRegionBefore != null)
        {
          page.appendChild(mLastRegionBefore);
          String v = mLastRegionBefore.getAttribute("extent");
          body.setAttribute("margin-top", v);
        }

        registerStaticRef(regionRef, srcNode);
        page.appendChild(body);
        page.appendChild(region);
      }
    }
  }

  // For attaching correspondent header (footer) to a page (footer).
  // List has Header or Footer node.
  private void registerStaticRef(String regionRef, Element srcNode)
  {
    // Keeps insertion order and duplicates, so each region lists its nodes in the order the passes
    // register them.
    List<Element> li = mStaticRefs.get(regionRef);

    if (li == null)
    {
      li = new ArrayList<Element>();
      mStaticRefs.put(regionRef, li);
    }

    li.add(srcNode);
  }

  /**
   * Builds page elements (simple-page-master and page-sequence) for next layout-master-set stage.
   * mFirstPageElement, mLastPageElement and mOtherPageElement are non-null if they exist.
   * Their child region-body (region-before, region-after) may not exists (null).
   * In region-body case, its extent and margins are not set either.
   */
  private void fillPageContent(Element child, boolean isHeader, int pos)
  {
    // Each position has one page master, created on first use and shared by the header and footer
    // that target it.
    switch (pos)
    {
      case FIRST:
      {
        if (mFirstPageElement == null)
        {
          mFirstPageElement   = mFac.createElement("simple-page-master");
        }

        String first_ref = isHeader ? mFirstHeader : mFirstFooter;
        initPage(mFirstPageElement, child, mFirstPage, first_ref);
        break;
      }
      case LAST:
      {
        if (mLastPageElement == null)
        {
          mLastPageElement   = mFac.createElement("simple-page-master");
        }

        String last_ref = isHeader ? mLastHeader : mLastFooter;
        initPage(mLastPageElement, child, mLastPage, last_ref);
        break;
      }
      case OTHER:
      {
        if (mOtherPageElement == null)
        {
          mOtherPageElement = mFac.createElement("simple-page-master");
        }

        String other_ref = isHeader ? mOtherHeader : mOtherFooter;
        initPage(mOtherPageElement, child, mOtherPage, other_ref);
        break;
      }
      // Not reached from processHeadersAndFooters, which passes only FIRST, LAST or OTHER.
      default:
      {
        sLog.warning("Invalid page!");
      }
    }
  }

  /**
   * For each Header or Footer with no first or last pagePosition, builds the shared region for the
   * other page and copies for the first and last pages. The first-page header copy or last-page
   * footer copy is skipped when showInFirstPage or showInLastPage is false. Must run for both
   * lists before processHeadersAndFooters, which reads these fields.
   */
  private void preprocessHeadersOrFooters(NodeList li, boolean isHeader)
  {
    if (li != null && li.getLength() > 0)
    {
      int len = li.getLength();
      String showIndicator = isHeader ? "showInFirstPage" : "showInLastPage";

      for (int i = 0; i < len; ++i)
      {
        XDOElement elem = (XDOElement)li.item(i);
        String h        = BaseNodeHelper.getPropertyValue(elem, "height");
        String pos      = elem.getAttribute("pagePosition");

        if (!"first".equals(pos) && !"last".equals(pos))
        {
          String show = BaseNodeHelper.getPropertyValue(elem, showIndicator);

          if (isHeader)
          {
            mOtherRegionBefore = createRegion("region-before", h, mOtherHeader);

            if (!"false".equals(show))
            {
              mFirstRegionBefore = createRegion("region-before", h, mFirstHeader);
            }

            mLastRegionBefore = createRegion("region-before", h, mLastHeader);
          }
          else
          {
            mOtherRegionAfter = createRegion("region-after", h, mOtherFooter);

            if (!"false".equals(show))
            {
              mLastRegionAfter = createRegion("region-after", h, mLastFooter);
            }

            mFirstRegionAfter = createRegion("region-after", h, mFirstFooter);
          }
        }
        else
        {
          bNeedFirstOrLast = true;
        }
      }

      // With no first or last page, the other page takes the name master0 and is the only master,
      // so no page-sequence-master is built.
      if (!bNeedFirstOrLast)
      {
        // No need to create single footer/header page.
        // Remove empty footer/header page.
        mOtherPage = mPageSeqMaster;
      }
      else
      {
        mOtherPage = "other-page";
      }
    }
  }

  private Element createRegion(String regionName, String height, String hfRef)
  {
    Element elem = mFac.createElement(regionName);

    // Without a height the region gets neither a region-name nor an extent.
    if (height != null && height.length() > 0)
    {
      elem.setAttribute("region-name", hfRef);
      elem.setAttribute("extent", height);
    }

    return elem;
  }

  /**
   * First and last elements fill their own pages. Every other element fills the other page and,
   * when first or last pages exist, is also registered for the first and last regions, since those
   * pages carry a copy of the shared region.
   */
  private void processHeadersAndFooters(NodeList li, boolean isHeader)
  {
    if (li != null && li.getLength() > 0)
    {
      int len = li.getLength();

      for (int i = 0; i < len; ++i)
      {
        XDOElement elem = (XDOElement)li.item(i);
        BaseNodeHelper.getPropertyValue(elem, "height");
        String pos      = elem.getAttribute("pagePosition");

        if (pos != null && (pos.equals("first") || pos.equals("last")))
        {
          int pagePosition = pos.equals("first") ? FIRST : LAST;
          fillPageContent(elem, isHeader, pagePosition);
        }
        else
        {
          if (bNeedFirstOrLast)
          {
            // Need to set header/footer handler in OTHER page
            // in order that FO generator creates header/footer
            // pages correctly.

            if (isHeader && mFirstRegionBefore != null)
            {
              registerStaticRef(mFirstHeader, elem);
            }

            if (isHeader && mLastRegionBefore != null)
            {
              registerStaticRef(mLastHeader, elem);
            }

            if (!isHeader && mFirstRegionAfter != null)
            {
              registerStaticRef(mFirstFooter, elem);
            }

            if (!isHeader && mLastRegionAfter != null)
            {
              registerStaticRef(mLastFooter, elem);
            }
          }

          fillPageContent(elem, isHeader, OTHER);
        }
      }
    }
  }

  /**
   * Fills data into mFirstPageElement, mLastPageElement and mOtherPageElement
   * if these elements are not null.
   * @param node - top element of the template.
   */
  private void makeSimplePageMasters(XDOElement node)
  {
    // Page properties must be read before any page is built, because createRegionBody applies
    // them.
    NodeList plist = node.getChildrenByTagName("Property");

    if (plist != null && plist.getLength() > 0)
    {
      int len = plist.getLength();

      for (int j = 0; j < len; ++j)
      {
        Element elem = (Element)plist.item(j);
        String k     = elem.getAttribute("key");
        String v     = elem.getAttribute("value");
        mPageProperties.put(k, v);
      }
    }

    NodeList hlist = node.getChildrenByTagName("Header");
    NodeList flist = node.getChildrenByTagName("Footer");

    // If both lists are empty or either is missing, the else branch builds a single master named
    // master0 with only a region-body.
    if (hlist != null && flist != null && hlist.getLength() + flist.getLength() != 0)
    {
      // Create default if required.
      if (!hasPageHeaderOrFooter(hlist) && !hasPageHeaderOrFooter(flist))
      {
        // Headers and footers all tied to first or last pages would leave no rest page, so one
        // with just a region-body is made; mOtherPage is still other-page here.
        mOtherPageElement = mFac.createElement("simple-page-master");
        createRegionBody(mOtherPageElement, mOtherPage);
      }

      // Both preprocess calls must come before both process calls: the header pass attaches
      // mFirstRegionAfter and the footer pass attaches mLastRegionBefore, each prepared from the
      // other list.
      preprocessHeadersOrFooters(hlist, true);
      preprocessHeadersOrFooters(flist, false);
      processHeadersAndFooters(hlist, true);
      processHeadersAndFooters(flist, false);
    }
    else
    {
      mOtherPageElement = mFac.createElement("simple-page-master");
      createRegionBody(mOtherPageElement, mPageSeqMaster);
    }
  }

  /**
   * True when any element has a pagePosition other than first or last, including none at all.
   */
  private boolean hasPageHeaderOrFooter(NodeList nlist)
  {
    int len = nlist.getLength();

    for (int i = 0; i < len; ++i)
    {
      Element elem = (Element)nlist.item(i);
      String pos      = elem.getAttribute("pagePosition");

      if (!"first".equals(pos) && !"last".equals(pos))
      {
        return true;
      }
    }

    return false;
  }

  public XDOPageLayout (FoNodeFactory factory)
  {
    mFac = factory;
    mDoc = factory.getDocumentNode();
    // These show flags are read by preprocessHeadersOrFooters and kept out of the FO attributes.
    mExcludeSet.add("showInFirstPage");
    mExcludeSet.add("showInLastPage");
  }

  public Map<String, List<Element>> getStaticContentReferences()
  {
    // Filled during createLayoutMasterSet; the field itself is returned, so callers see and can
    // change the live map.
    return mStaticRefs;
  }

  // XSL-FO wants region-body before the other regions of a simple-page-master.
  private static void regionBodyFirst(Element page)
  {
    // Null-tolerant because any of the three pages may be absent.
    NodeList li = (page == null) ? null :
      ((XMLElement)page).getChildrenByTagName("region-body", "http://www.w3.org/1999/XSL/Format");
    if (li != null && li.getLength() > 0)
      page.insertBefore(li.item(0), page.getFirstChild());
  }

  /**
   * Fills fields that are not reset, so a second call adds to the first call's state. Example: a
   * first Header plus a shared Footer yields first-page and other-page masters, and master0 with
   * first pointing to first-page and rest to other-page.
   */
  public Element createLayoutMasterSet(XDOElement node)
  {
    XDOElement layoutMaster = mFac.createElement("layout-master-set");

    makeSimplePageMasters(node);
    // Needed because initPage appends regions around the body in varying order.
    regionBodyFirst(mFirstPageElement);
    regionBodyFirst(mLastPageElement);
    regionBodyFirst(mOtherPageElement);

    if (mFirstPageElement != null)
    {
      layoutMaster.appendChild(mFirstPageElement);
    }

    if (mLastPageElement != null)
    {
      layoutMaster.appendChild(mLastPageElement);
    }

    if (mOtherPageElement != null)
    {
      layoutMaster.appendChild(mOtherPageElement);
    }

    if (mFirstPageElement != null || mLastPageElement != null)
    {
      String cpmr = "fo:conditional-page-master-reference";

      mPageSequenceMaster = mDoc.createElementNS("http://www.w3.org/1999/XSL/Format",
                                                  "fo:page-sequence-master");
      mPageSequenceMaster.setAttribute("master-name", mPageSeqMaster);
      layoutMaster.appendChild(mPageSequenceMaster);

      Element pageAlt = mDoc.createElementNS("http://www.w3.org/1999/XSL/Format",
                                             "fo:repeatable-page-master-alternatives");
      mPageSequenceMaster.appendChild(pageAlt);

      if (mFirstPageElement != null)
      {
        addConditionalPage(pageAlt, mFirstPageElement, cpmr, "first");
      }

      if (mLastPageElement != null)
      {
        addConditionalPage(pageAlt, mLastPageElement, cpmr, "last");
      }

      // Alternatives are tried in order, so first and last are checked before rest.
      if (mOtherPageElement != null)
      {
        addConditionalPage(pageAlt, mOtherPageElement, cpmr, "rest");
      }
    }

    return layoutMaster;
  }
}
