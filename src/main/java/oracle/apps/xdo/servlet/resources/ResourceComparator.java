/*
 * Holds two shared, stateless comparators that order resources by path string. Any Resource is
 * ordered by its absolute path; a LOBResource can also be ordered by its real path, which keeps
 * the "~~" container part.
 */
package oracle.apps.xdo.servlet.resources;

import java.util.Comparator;

final class ResourceComparator
{
  static final Comparator<Resource> ABSOLUTE_PATH = new AbsolutePathComparator();
  static final Comparator<LOBResource> REAL_PATH = new RealPathComparator();

  private static class AbsolutePathComparator implements Comparator<Resource>
  {
    public int compare(Resource o1, Resource o2)
    {
      // The same instance compares as 0 without reading its path.
      return (o1 == o2)?0:o1.getAbsolutePath().compareTo(o2.getAbsolutePath());
    }
  }

  private static class RealPathComparator implements Comparator<LOBResource>
  {
    public int compare(LOBResource o1, LOBResource o2)
    {
      return (o1 == o2)?0:o1.getRealPath().compareTo(o2.getRealPath());
    }
  }
}
