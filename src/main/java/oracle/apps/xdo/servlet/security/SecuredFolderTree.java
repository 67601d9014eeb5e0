/*
 * Keeps a tree of folder names in which each folder carries an integer index, and turns sets of
 * granted paths into byte arrays indexed by those indices. addFolder creates any missing folders
 * along a slash-separated path; the root has index 0 and each new folder takes the next value of a
 * running counter. A tree built from an older one reuses the older index for a folder at the same
 * path and continues the older counter for the rest, so an index keeps naming the same path across
 * rebuilds.
 */
package oracle.apps.xdo.servlet.security;

/**
 * This class represent a folder tree, with some security fields
 */
public class SecuredFolderTree {
	/**
	 * Next free index; because the root takes 0, this also equals the length of arrays from
	 * getMarks.
	 */
	private int m_counter = 1;
	private Folder m_root;
	
	public SecuredFolderTree() {
		m_root = new Folder("/", 0);
	}
	
	private SecuredFolderTree m_oldTree;
	
	public SecuredFolderTree(SecuredFolderTree tree) {
		m_root = new Folder("/", 0);
		m_oldTree = tree;
		if (tree != null) {
			m_counter = tree.m_counter;
		}
	}
	
	public void addFolder(String absPath) {
		if (absPath == null || absPath.equals("/")) {
			return;
		}
		
		// The leading slash is dropped so that split yields no empty first name; a trailing slash
		// adds no empty last name, since split drops trailing empty strings.
		if (absPath.charAt(0) == '/')
			absPath = absPath.substring(1);
		
		String[] pathes = absPath.split("/");
		Folder currentFolder = m_root;
		Folder nextFolder = null;
		int i = 0;
			
		if (m_oldTree == null) {
			for (i = 0; i < pathes.length; i++) {
				nextFolder = currentFolder.getSubFolder(pathes[i]);
				if (nextFolder == null) {
					break;
				} 
				currentFolder = nextFolder;
			}
			
			add(currentFolder, pathes, i, null);
		} else {
			Folder currentFolderInOldTree = m_oldTree.m_root;
			Folder nextFolderInOldTree = null;
			
			// Walks existing folders down to the first missing name, moving through the old tree
			// in step so that add can reuse old indices below that point.
			for (i = 0; i < pathes.length; i++) {
				nextFolder = currentFolder.getSubFolder(pathes[i]);
				if (currentFolderInOldTree != null) {
					nextFolderInOldTree = currentFolderInOldTree.getSubFolder(pathes[i]);
				}
				if (nextFolder == null) {
					break;
				}
				
				currentFolder = nextFolder;
				currentFolderInOldTree = nextFolderInOldTree;
			}
			add(currentFolder, pathes, i, currentFolderInOldTree);
		}
	}
	
	private void add(Folder currentFolder, String[] pathes, int start, Folder currentFolderInOldTree) {
		for (int i = start; i < pathes.length; i++) {
			Folder f;
			
			if (currentFolderInOldTree == null) {
				f = new Folder(pathes[i], m_counter++);
				currentFolder.addSubFolder(f);
				currentFolder = f;
			} else {
				Folder nextFolderInOldTree = currentFolderInOldTree.getSubFolder(pathes[i]);
				int inx;
				// Example: if the old tree held /public/report at index 2, re-adding that path
				// keeps 2, while a folder absent from the old tree gets m_counter and advances it.
				if (nextFolderInOldTree != null) {
					inx = nextFolderInOldTree.getIndex();
				} else {
					inx = m_counter++;
				}
			
				f = new Folder(pathes[i], inx);
				currentFolder.addSubFolder(f);
				currentFolder = f;
				currentFolderInOldTree = nextFolderInOldTree;
			}
		}
	}
	
	public Folder getRoot() {
		return m_root;
	}
	
	/**
	 * Null gives an all-zero array. Example: /public/report splits into "", public and report, so
	 * the root and public get 1 unless they already have 2, and report gets 2. "/" splits into no
	 * names and is handled by its own branch.
	 */
	public byte[] getMarks(String[] pathes) {
		if (pathes == null) {
			return new byte[m_counter];
		}
		
		// 1 marks a folder on the way to a granted folder, 2 marks a granted folder
		byte[] marks = new byte[m_counter];
		for (int i = 0; i < pathes.length; i++) {
			String[] names = pathes[i].split("/");
			if (names.length > 1) {
				Folder currentFolder = m_root;
				for (int j = 1; j < names.length; j++) {
					int index = currentFolder.getIndex();
					if (marks[index] == 0) {
						marks[index] = 1;
					}
					currentFolder = currentFolder.getSubFolder(names[j]); 
				}
				marks[currentFolder.getIndex()] = 2;
			} else if ("/".equals(pathes[i])){
				marks[m_root.getIndex()] = 2;
			}
		}
		
		return marks;
	}
	
	/**
	 * Demonstration that builds a tree and prints its folders and marks, then builds a second tree
	 * from the first to show which indices are reused.
	 */
	public static void main(String[] args) {
		SecuredFolderTree tree = new SecuredFolderTree();
	
		tree.addFolder("/");
		tree.addFolder("/public");
		tree.addFolder("/public/report/oracle/apps/atg/ipg");
		tree.addFolder("/public/report/oracle/apps/atg/performace");
		tree.addFolder("/public/report/oracle/apps/atg/integration");
		tree.addFolder("/public/report/oracle/st/portal");
		tree.addFolder("/public/report/oracle/st/database");
		tree.addFolder("/public/report/oracle/marketing");
		tree.addFolder("/public/report/oracle/sales/");
		
		Folder root = tree.getRoot();
		printSubFolders(root, "");
		
		String[] testPathes = new String[] { "/", "/public/report/oracle/apps/", "/public/report/oracle/apps/atg/ipg", "/public/report/oracle/marketing"};
		byte[] marks = tree.getMarks(testPathes);
		for(int i = 0; i < marks.length; i++) {
			System.err.println(i+" = "+marks[i]);
		}
		
		System.out.println("=========== Second Tree =============");
		SecuredFolderTree tree2 = new SecuredFolderTree(tree);
	
		tree2.addFolder("/");
		tree2.addFolder("/public");
		tree2.addFolder("/public/aaaa");
		tree2.addFolder("/public/aaaa/bbbb");
		tree2.addFolder("/public/test");
		tree2.addFolder("/public/test/test1");
		tree2.addFolder("/public/report/oracle/apps/atg/ipg");
		tree2.addFolder("/public/report/oracle/apps/atg/performace");
		tree2.addFolder("/public/report/oracle/apps/atg/release");
		tree2.addFolder("/public/report/oracle/st/portal");
		tree2.addFolder("/public/report/oracle/st/database");
		tree2.addFolder("/public/report/oracle/marketing");
		tree2.addFolder("/public/report/oracle/sales/");
		
		Folder root2 = tree2.getRoot();
		printSubFolders(root2, "");
		
		byte[] marks2 = tree2.getMarks(testPathes);
		for(int i = 0; i < marks2.length; i++) {
			System.err.println(i+" = "+marks2[i]);
		}
	}
	
	/**
	 * Prints each folder's name and index depth-first, indenting one space per level.
	 */
	public static void printSubFolders(Folder current, String s) {
		String[] names = current.getSubFolderNames();
		System.err.println(s+current.getName()+"  "+current.getIndex());
		for(int i = 0; i < names.length; i++) {
			printSubFolders(current.getSubFolder(names[i]), s+" ");
		}
	}

}
