/*
 * Assertion helpers that check results of resource searches and descendant-tree lookups. Both
 * validators first build a type lookup with getTypeMap and then assert that every returned item's
 * type is in it. Search validation also checks each item's path and name against the query. Tree
 * validation walks every node with a stack and bounds tree depth through treeDepth. Resources of
 * type 0 are checked by a type derived from their extension.
 */
package oracle.apps.xdo.servlet.resources.test;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import junit.framework.TestCase;

import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceNode;
import oracle.apps.xdo.servlet.resources.ResourceTypes;

public final class ResourceServiceTestUtil extends TestCase {

  /**
   * Private, so the static helpers are used without an instance.
   */
  private ResourceServiceTestUtil() {
    super();
  }

  public static void searchValidation(String searchKey, String rootPath,
                                      boolean matchCase, short[] selectedTypes,
                                      Resource[] res) {
    Map<Short, Short> typeMap = getTypeMap(selectedTypes);

    for (int i = 0; i < res.length; i++) {
      Resource r = res[i];
      short resType = r.getResourceType();
      if (resType == 0) {
        //verify the uncategoried resources by file extentions
        String ext = getExtension(r);
        resType = ResourceTypes.getType(ext);
      }
      assertNotNull(typeMap.get(resType));
      String parent = r.getAbsolutePath();
      // A null or empty root skips the path check; otherwise the root may appear anywhere in the
      // absolute path, not only as a prefix.
      if (rootPath != null && rootPath.length() > 0) {
        assertTrue(parent.contains(rootPath));
      }
      // The name matched here is the file name, while getExtension reads the display name.
      String displayName = r.getFileName();
      if (!matchCase) {
        displayName = displayName.toLowerCase();
        // Lowercasing the key again on later iterations gives the same result.
        searchKey = searchKey.toLowerCase();
      }
      assertTrue(displayName.contains(searchKey));
    }
  }

  /**
   * Builds a lookup map of the selected resource types; an empty selection
   * means all types, and type 10 expands to all document types.
   *
   * @param selectedTypes
   * @return map keyed by resource type
   */
  public static Map<Short, Short> getTypeMap(short[] selectedTypes) {
    Map<Short, Short> typeMap = new HashMap<Short, Short>();
    // A null array would throw here rather than count as empty.
    if (selectedTypes.length == 0) {
      selectedTypes = ResourceTypes.ALL_RESOURCE_TYPES;
    }

    for (int i = 0; i < selectedTypes.length; i++) {
      // Type 10 is never a key itself, only its expansion; for example {10, 1} yields every
      // document type plus 1. Keys equal values, so the map acts as a set.
      if (selectedTypes[i] == 10) {
        for (int j = 0; j < ResourceTypes.DOCUMENT_RESOURCE_TYPES.length;
             j++) {
          short docType = ResourceTypes.DOCUMENT_RESOURCE_TYPES[j];
          typeMap.put(docType, docType);
        }
      } else {
        typeMap.put(selectedTypes[i], selectedTypes[i]);
      }
    }

    return typeMap;
  }

  public static String getExtension(Resource r) {
    String fullName = r.getDisplayName();
    int indexOfDot = fullName.lastIndexOf(".");
    String ext = ""; // Unknow Type
    // The extension keeps its dot, so "a.pdf" gives ".pdf"; a name whose only dot is at index 0
    // gives "".
    if (indexOfDot > 0) {
      ext = fullName.substring(indexOfDot);
    }
    return ext;
  }

  public static void getDescendantResourcesValidation(int depth,
                                                      short[] selectedTypes,
                                                      int maxCount,
                                                      ResourceNode[] results) {
    assertNotNull(results);
    // maxCount bounds the top-level array and, below, each node's own child array, not the total
    // node count.
    assertTrue(results.length <= maxCount);

    Map<Short, Short> typeMap = getTypeMap(selectedTypes);

    Stack<ResourceNode> stack = new Stack<ResourceNode>();
    for (int i = 0; i < results.length; i++) {
      stack.push(results[i]);
    }

    while (!stack.isEmpty()) {
      ResourceNode node = stack.pop();
      assertTrue(typeMap.containsKey(node.getResourceType()));
      ResourceNode[] children = node.getChildren();
      if (children != null && children.length > 0) {
        assertTrue(children.length <= maxCount);
        for (int k = 0; k < children.length; k++) {
          stack.push(children[k]);
        }
      }
    }

    for (int i = 0; i < results.length; i++) {
      int actualTreeDepth = treeDepth(results[i]);
      //assert the depth of each child
      assertTrue(actualTreeDepth <= depth);
      // Without type 1 selected, each result must be a leaf.
      if (!typeMap.containsKey((short) 1)) {
        assertEquals(1, actualTreeDepth);
      }
    }
  }

  /**
   * Depth of the tree rooted at the given node; 0 for null, 1 for a leaf.
   */
  public static int treeDepth(ResourceNode node) {
    // Example: a root with one child that itself has one leaf child gives leaf 1, middle 2, root
    // 3.
    int maxDepth = 1;

    if (node != null) {
      ResourceNode[] children = node.getChildren();
      maxDepth = 1;
      if (children != null) {
        for (int i = 0; i < children.length; i++) {
          int depth = 1 + treeDepth(children[i]);
          if (maxDepth < depth) {
            maxDepth = depth;
          }
        }
      }
      return maxDepth;
    } else {
      return 0;
    }

  }
}
