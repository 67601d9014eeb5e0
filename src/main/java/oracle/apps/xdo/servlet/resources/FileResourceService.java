/*
 * Stores report resources as plain files and folders under a resource root directory. Paths that
 * begin "/~" belong to the home folder tree, and several public operations pass them to a
 * separately set home resource service. Each public operation checks the current user's role and
 * path permission, then calls a protected underscore method. That method resolves the path against
 * its root, uses checkInside to confirm the canonical target stays inside the root, and then acts
 * through java.io.File. A resource with locale variants lives in a folder with a "~~" suffix, and
 * lookups try the plain name before that suffixed form.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * This is a default Resource Service provided by BI Publisher. It writes
 * resources in content system using java.io.File API.
 */
public class FileResourceService implements ResourceService {

	private static final String HOME_PREFIX = "/~";
	/**
	 * getUserHomeFolders strips this prefix from home folder names to make display names, so a
	 * folder named "~sales" is shown as "sales".
	 */
	private static final String HOME_PREFIX_T = "~";

	/**
	 * Receives "/~" requests from createFolder, createUpdateResource, deleteResource,
	 * renameResource and getDescendantResources. It must be set through setHomeResourceService
	 * before such a path reaches them, because they call it without a null check.
	 */
	private ResourceService m_homeHandler;

	public void setHomeResourceService(ResourceService resourceService) {
		m_homeHandler = resourceService;
	}

	public void copy(String srcAbsPath, String destFolderAbsPath)
			throws IOException, SecurityException {
		copy(srcAbsPath, destFolderAbsPath, null);
	}

	/**
	 * Returns quietly when either path is null. The caller needs the XMLP_DEVELOPER role and
	 * permission on both paths, and the exception carries the path that failed (the destination
	 * for a missing role). "/~" paths are not delegated here; _copy resolves them under the home
	 * folder itself.
	 */
	public void copy(String srcAbsPath, String destFolderAbsPath,
			String newName) throws IOException, SecurityException {
		if ((srcAbsPath == null) || (destFolderAbsPath == null))
			return;

		SecurityHandler sm = SecurityHandler.getHandler();
		XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
		if (!(user.hasRole("XMLP_DEVELOPER"))) {
			throw new SecurityException(destFolderAbsPath);
		} else if (!(sm.checkPathPermission(user, srcAbsPath))) {
			throw new SecurityException(srcAbsPath);
		} else if (!(sm.checkPathPermission(user, destFolderAbsPath))) {
			throw new SecurityException(destFolderAbsPath);
		}

		_copy(srcAbsPath, destFolderAbsPath, newName);
	}

	protected void _copy(String srcAbsPath, String destFolderAbsPath,
			String newName) throws IOException {
		if ((srcAbsPath == null) || (destFolderAbsPath == null))
			return;

		srcAbsPath = (!srcAbsPath.startsWith("/"))
				&& (!srcAbsPath.startsWith(File.separator)) ? "/"
				+ srcAbsPath.trim() : srcAbsPath.trim();
		destFolderAbsPath = (!destFolderAbsPath.startsWith("/"))
				&& (!destFolderAbsPath.startsWith(File.separator)) ? "/"
				+ destFolderAbsPath.trim() : destFolderAbsPath.trim();

		// Resolves either the plain path or its "~~" container form, whichever exists and is
		// writable; if neither does, an IOException is thrown here.
		File srcFile = getResourceFile(srcAbsPath);

		if (!(srcFile.exists()))
			throw new ResourceNotExistException(srcAbsPath);

		// The destination root is chosen from the destination's own prefix, independently of the
		// source, so a copy can move between the shared and home trees.
		String destRootPath = (destFolderAbsPath.startsWith("/~")) ? GlobalContext
				.getHomeFolder()
				: getParent();
		// Runs before isDestFolderExists so that no intermediate folder is created outside the
		// root.
		checkInside(destRootPath, new File(destRootPath + destFolderAbsPath),
				destFolderAbsPath);

		File destFolder = isDestFolderExists(destFolderAbsPath);
		// A null or blank newName keeps the source's name, which includes the "~~" suffix when the
		// source resolved to a container folder.
		String name = ((newName == null) || (newName.trim().length() <= 0)) ? srcFile
				.getName() : newName;
		File destFile = new File(destFolder.getAbsolutePath() + File.separator
				+ name);
		// Checked again with the final name, because a newName containing separators or ".." could
		// still leave the root.
		checkInside(destRootPath, destFile, destFolderAbsPath + "/" + name);

		// An existing target is never overwritten.
		if (destFile.exists()) {
			throw new DuplicateResourceException(destFolderAbsPath + "/" + name);
		}

		if (srcFile.isDirectory()) {
			destFile.mkdir();
			// The canonical path of the new copy is passed down so copyDir can recognise it if the
			// destination lies inside the source.
			copyDir(srcFile, destFile, destFile.getCanonicalFile());
		} else {
			workaroundCopyFile(srcFile, destFile);
		}
	}

	/**
	 * Creates each missing folder from the root down to destFolderAbsPath and returns the
	 * destination. It refuses with DuplicateResourceException if any level, or its "~~" twin, is a
	 * resource container. The destination must lie below the root; otherwise the upward walk would
	 * not meet the root.
	 */
	private File isDestFolderExists(String destFolderAbsPath)
			throws DuplicateResourceException, OperationFailedException {
		Stack stack = new Stack();
		String rootPath = (destFolderAbsPath.startsWith("/~")) ? GlobalContext
				.getHomeFolder()
				: getParent();
		File root = new File(rootPath);
		File destFolder = new File(rootPath + destFolderAbsPath);

		// collect the destination and each of its ancestors below the root
		File f = destFolder;

		// Ends by comparing absolute path strings, which works because destFolder was built as
		// rootPath followed by the path, so the root is a literal prefix of it.
		while (!(f.getAbsolutePath().equals(root.getAbsolutePath()))) {
			stack.push(f);
			f = f.getParentFile();
		}

		// Pops run from the topmost missing ancestor down, so each mkdir finds its parent already
		// present.
		while (!(stack.isEmpty())) {
			File currentFile = (File) stack.pop();
			File container = isContainerFolder(currentFile);
			if (container != null)
				throw new DuplicateResourceException(currentFile + " is a file");
			else if ((!(currentFile.exists())) && (!(currentFile.mkdir())))
				throw new OperationFailedException(
						"Failed to create directory for: "
								+ destFolder.getAbsolutePath());
		}

		return destFolder;
	}

	// root is the copy being made: a folder copied into one of its own subfolders does not copy it again
	private void copyDir(File f, File dest, File root) throws IOException {
		// Copies one level at a time and recurses into subfolders. A target entry that already
		// exists, whether file or folder, is left untouched and not descended into.
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; ++i) {
			File destFile = null;

			destFile = new File(dest.getAbsolutePath() + File.separator
					+ files[i].getName());

			if (!(destFile.exists())) {
				if (files[i].isDirectory()) {
					// For example, copying /a into /a/b first creates /a/b/a. While listing /a/b,
					// the new /a/b/a is met, and its canonical path equals root, so it is skipped
					// instead of copied into itself again.
					if (files[i].getCanonicalFile().equals(root))
						continue;
					destFile.mkdir();
					copyDir(files[i], destFile, root);
				} else {
					workaroundCopyFile(files[i], destFile);
				}
			}
		}
	}

	/**
	 * Copies bytes in 10 KB chunks. FileOutputStream truncates an existing dest before writing.
	 * Both streams are handed to IOUtil in finally, so they are released even when a read or write
	 * throws.
	 */
	protected void workaroundCopyFile(File src, File dest) throws IOException {
		FileInputStream from = null;
		FileOutputStream to = null;
		try {
			from = new FileInputStream(src);
			to = new FileOutputStream(dest);
			byte[] buffer = new byte[10240];
			int bytesRead;
			while ((bytesRead = from.read(buffer)) != -1) {
				to.write(buffer, 0, bytesRead);
			}
		} finally {
			IOUtil.closeInputStream(from);
			IOUtil.closeOutputStream(to);
		}
	}

	/**
	 * A null or blank path does nothing. "/~" paths go to the home handler without a role check
	 * here; other paths need XMLP_DEVELOPER and path permission.
	 */
	public void createFolder(String folderAbsPath) throws SecurityException,
			IOException {
		if (folderAbsPath == null)
			return;

		folderAbsPath = folderAbsPath.trim();
		if (folderAbsPath.length() <= 0)
			return;

		if (folderAbsPath.startsWith("/~")) {
			m_homeHandler.createFolder(folderAbsPath);
		} else {
			XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
			if ((!(user.hasRole("XMLP_DEVELOPER")))
					|| (!(_checkPathPermission(user, folderAbsPath)))) {
				throw new SecurityException(folderAbsPath);
			}

			_createFolder(folderAbsPath);
		}
	}

	/**
	 * Resolves the folder under the resource root and confirms that both it and its "~~" twin stay
	 * inside. It refuses if either one exists, so a folder cannot take the name of a resource
	 * container. mkdirs also creates missing parents.
	 */
	protected void _createFolder(String folderAbsPath) throws IOException {
		if (folderAbsPath == null)
			return;

		String rootPath = getParent();
		File f = folderAbsPath.startsWith(File.separator) ? new File(rootPath
				+ folderAbsPath) : new File(rootPath + File.separator
				+ folderAbsPath);

		checkInside(rootPath, f, folderAbsPath);

		File containerFolder = new File(f.getAbsolutePath() + "~~");
		checkInside(rootPath, containerFolder, folderAbsPath);
		if (Logger.isDebugMode())
			Logger.log("Creating folder at: " + f.getAbsolutePath(), 1);

		if (f.exists() || containerFolder.exists()) {
			throw new DuplicateResourceException(folderAbsPath);
		} else if (!(f.mkdirs())) {
			throw new OperationFailedException(folderAbsPath);
		}
	}

	public boolean createUpdateResource(String absPath, InputStream content)
			throws IOException, SecurityException {
		return createUpdateResource(absPath, content, null);
	}

	/**
	 * "/~" paths are delegated before any security check. Other paths need XMLP_DEVELOPER and path
	 * permission, and otherwise a SecurityException is thrown. The method returns true once the
	 * content is written.
	 */
	public boolean createUpdateResource(String absPath, InputStream content,
			Locale locale) throws IOException, SecurityException {
		if (absPath == null)
			return false;

		if (absPath.startsWith("/~")) {
			return m_homeHandler.createUpdateResource(absPath, content, locale);
		}

		XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
		if ((user.hasRole("XMLP_DEVELOPER"))
				&& (_checkPathPermission(user, absPath))) {
			return _writeResource(absPath, content, locale);
		}

		throw new SecurityException(absPath);
	}

	/**
	 * Writes the content into the resource's container folder, creating that folder if needed. The
	 * file name comes from ResourceServiceUtil.getName for the path and locale, and an existing
	 * file of that name is replaced. With null content the file is still created or truncated to
	 * empty, because the output stream opens before readWrite returns 0.
	 */
	protected boolean _writeResource(String absPath, InputStream content,
			Locale locale) throws IOException {
		if (absPath == null)
			return false;
		absPath = absPath.trim();
		String containerFolderPath = createContainerFolder(absPath);
		String name = ResourceServiceUtil.getName(absPath, locale);
		// Joins with exactly one "/" between folder and name.
		String filepath = containerFolderPath.endsWith("/") ? containerFolderPath
				+ name
				: containerFolderPath + "/" + name;
		File f = new File(filepath);
		checkInside(getParent(), f, absPath);

		OutputStream out = null;
		try {
			out = new FileOutputStream(f);
			readWrite(content, out);
		} catch (IOException ioe) {
			Logger.log(ioe, 4);
			throw ioe;
		} finally {
			IOUtil.closeOutputStream(out);
		}
		return true;
	}

	/**
	 * Finds the container path for absPath, resolves it under the resource root and creates it
	 * with mkdirs when it is missing. It fails if something other than a directory already sits
	 * there, and it returns the joined, non-canonical path string.
	 */
	private String createContainerFolder(String absPath) throws IOException {
		String containerFolderPath = ResourceServiceUtil
				.getContainerFolderPath(absPath);

		String rootPath = getParent();
		String path = containerFolderPath.startsWith("/") ? rootPath
				+ containerFolderPath : rootPath + "/" + containerFolderPath;

		File containerFolder = new File(path);
		checkInside(rootPath, containerFolder, absPath);
		if (!(containerFolder.exists())) {
			if (!(containerFolder.mkdirs())) {
				throw new OperationFailedException(containerFolder
						.getAbsolutePath());
			}
		} else if (!(containerFolder.isDirectory())) {
			throw new DuplicateResourceException(
					containerFolder.getAbsolutePath() + " is not a directory");
		}
		return path;
	}

	/**
	 * Returns the number of bytes copied, or 0 without touching either stream when one is null.
	 * Closing the BufferedOutputStream also closes the caller's out, while in is left open for the
	 * caller to close.
	 */
	protected int readWrite(InputStream in, OutputStream out)
			throws IOException {
		int count = 0;
		if ((in == null) || (out == null))
			return count;

		BufferedOutputStream bo = null;
		BufferedInputStream bi = null;
		bo = new BufferedOutputStream(out);
		bi = new BufferedInputStream(in);

		int read = -1;
		byte[] buf = new byte[10000];

		while ((read = bi.read(buf, 0, buf.length)) != -1) {
			count += read;
			bo.write(buf, 0, read);
		}
		bo.flush();
		IOUtil.closeOutputStream(bo);

		return count;
	}

	public void deleteFolder(String absPath) throws IOException,
			SecurityException {
		// Uses the same path as resource deletion, so a folder is removed together with everything
		// inside it.
		deleteResource(absPath);
	}

	public void deleteResource(String absPath) throws IOException,
			SecurityException {
		if (absPath == null)
			return;
		absPath = absPath.trim();

		if (absPath.startsWith("/~")) {
			m_homeHandler.deleteResource(absPath);
		} else {
			SecurityHandler sm = SecurityHandler.getHandler();
			XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
			if ((!(user.hasRole("XMLP_DEVELOPER")))
					|| (!(sm.checkPathPermission(user, absPath)))) {
				throw new SecurityException(absPath);
			}
			_deleteResource(absPath);
		}
	}

	/**
	 * An empty path or "/" is refused so the whole root cannot be deleted. The plain path is tried
	 * first and then its "~~" container. If neither exists, the method returns without error.
	 */
	protected void _deleteResource(String absPath) throws IOException {
		if (absPath == null)
			return;

		if ((absPath.length() == 0) || (absPath.equals("/"))) {
			throw new OperationFailedException(absPath);
		}

		File f = absPath.startsWith(File.separator) ? new File(getParent()
				+ absPath) : new File(getParent() + File.separator + absPath);
		checkInside(getParent(), f, absPath);

		if (f.exists()) {
			if (!(deleteDir(f)))
				throw new OperationFailedException(absPath);
		} else {
			f = new File(f.getAbsolutePath() + "~~");
			checkInside(getParent(), f, absPath);
			if (f.exists() && !(deleteDir(f)))
				throw new OperationFailedException(absPath);
		}
	}

	/**
	 * Deletes a tree without recursion, using an explicit stack. A directory stays on the stack
	 * until it is empty, so children go first. For a folder d holding file x, d is peeked and x
	 * pushed, x is deleted, and d is then seen empty and deleted. Any failed delete throws, so a
	 * normal return is always true.
	 */
	private boolean deleteDir(File dir) throws IOException {
		assert (null != dir);
		Stack<File> stack = new Stack<File>();

		stack.push(dir);

		for (; !(stack.isEmpty());) {
			File file = stack.peek();
			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				// A directory whose listing is null is treated as empty, and its delete is
				// attempted directly.
				if ((childFiles == null) || (childFiles.length == 0)) {
					stack.pop();
					if (!(file.delete()))
						throw new OperationFailedException(file
								.getAbsolutePath());
				} else {
					for (int i = 0; i < childFiles.length; ++i) {
						stack.push(childFiles[i]);
					}
				}
			} else {
				stack.pop();
				if (!(file.delete()))
					throw new OperationFailedException(file.getAbsolutePath());
			}
		}

		return true;
	}

	/**
	 * Only XMLP_ADMIN may call this; any other user gets a SecurityException with an empty
	 * message. It returns every subfolder of the home folder except the caller's own "~" plus
	 * lowercased name, ordered by path.
	 */
	public Resource[] getUserHomeFolders() {
		XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
		if (user.hasRole("XMLP_ADMIN")) {
			String rootPath = GlobalContext.getHomeFolder();
			File f = new File(rootPath);
			File[] files = f.listFiles();

			List<String> pathes = new ArrayList<String>();
			if (files != null) {
				for (int i = 0; i < files.length; ++i) {
					if ((files[i].isDirectory())
							&& (!(files[i].getName().equals("~" + user
									.getName().toLowerCase()))))
						pathes.add(files[i].getAbsolutePath());
				}
			}

			String[] fileNames = pathes.toArray(new String[0]);
			// All entries share one parent, so sorting absolute paths orders them by folder name.
			Arrays.sort(fileNames);

			FileResource[] homeFolders = new FileResource[fileNames.length];
			for (int i = 0; i < homeFolders.length; ++i) {
				homeFolders[i] = new FileResource(new File(fileNames[i]));
				String displayName = homeFolders[i].getDisplayName();
				if (displayName.startsWith(HOME_PREFIX_T)) {
					homeFolders[i].setDisplayName(displayName
							.substring(HOME_PREFIX_T.length()));
				}
			}
			return homeFolders;
		}

		throw new SecurityException("");
	}

	public void renameFolder(String folderAbsPath, String newFolderName)
			throws IOException, SecurityException {
		renameResource(folderAbsPath, newFolderName);
	}

	/**
	 * Null or blank arguments raise IOException, and an empty path or "/" raises
	 * SecurityException. Unlike the other operations, the role and permission check runs before a
	 * "/~" path is delegated.
	 */
	public void renameResource(String absPath, String newName)
			throws IOException, SecurityException {
		if (absPath == null) {
			throw new IOException("Object does not exist: " + absPath);
		}
		if ((newName == null) || (newName.trim().length() == 0)) {
			throw new IOException("Object does not exist: " + newName);
		}
		absPath = absPath.trim();
		newName = newName.trim();

		if ((absPath.length() == 0) || (absPath.equals("/"))) {
			throw new SecurityException(absPath);
		}
		XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
		if ((!(user.hasRole("XMLP_DEVELOPER")))
				|| (!(_checkPathPermission(user, absPath)))) {
			throw new SecurityException(absPath);
		}
		if (absPath.startsWith("/~")) {
			m_homeHandler.renameResource(absPath, newName);
		} else
			_renameResource(absPath, newName);
	}

	/**
	 * Renames whichever form getResourceFile finds. A folder of type 1, the code getExtension
	 * gives ordinary folders, is renamed directly. Type 2 is only logged, with no rename and no
	 * exception. For any other type, each child is renamed first, and then the container becomes
	 * newName followed by the old extension and "~~".
	 */
	protected void _renameResource(String absPath, String newName)
			throws IOException {
		if (absPath == null) {
			throw new IOException("Object does not exist: " + absPath);
		}
		if ((newName == null) || (newName.trim().length() == 0)) {
			throw new IOException("Object does not exist: " + newName);
		}
		absPath = absPath.trim();
		newName = newName.trim();

		if ((absPath.length() == 0) || (absPath.equals("/"))) {
			throw new SecurityException(absPath);
		}

		File f = getResourceFile(absPath);
		String extension = getExtension(f);
		short type = ResourceTypes.getType(extension);
		if (type == 1) {
			_renameResource(f, newName, absPath);
		} else if (type == 2) {
			Logger
					.log("Trying to rename report with ResourceService, please use ResourceProvider to rename reports",
							1);
		} else {
			// Children are renamed before their container, because renaming the container first
			// would leave these File objects pointing at paths that no longer exist.
			File[] children = f.listFiles();
			if ((children != null) && (children.length > 0)) {
				for (File child : children) {
					String newFileName = ResourceServiceUtil.getNewFileName(
							child.getParent(), child.getName(), newName);
					_renameResource(child, newFileName, absPath);
				}
			}
			_renameResource(f, newName + extension + "~~", absPath);
		}
	}

	/**
	 * Adds a leading separator when missing and picks the home or resource root from the "/~"
	 * prefix. It tries the plain path first and then its "~~" container; either must exist and be
	 * writable, and both are checked against the root.
	 */
	private File getResourceFile(String absPath) throws IOException {
		absPath = ((absPath.startsWith("/")) || (absPath
				.startsWith(File.separator))) ? absPath : File.separator
				+ absPath;
		String rootPath = absPath.startsWith("/~") ? GlobalContext
				.getHomeFolder() : getParent();
		String resourcePath = rootPath + absPath;

		File f = new File(resourcePath);
		checkInside(rootPath, f, absPath);
		if ((f.exists()) && (f.canWrite())) {
			return f;
		}

		File containerFolder = new File(resourcePath + "~~");
		checkInside(rootPath, containerFolder, absPath);
		if ((containerFolder.exists()) && (containerFolder.canWrite())) {
			return containerFolder;
		}

		throw new IOException("Object does not exist: " + absPath);
	}

	/**
	 * Renames within the same parent folder. Using parentPath as the root for checkInside rejects
	 * a newName such as "../x" that would move the item elsewhere. If the target exists and is f
	 * itself, nothing happens; if it is another entry, DuplicateResourceException is thrown.
	 */
	private void _renameResource(File f, String newName, String absPath)
			throws IOException {
		String parentPath = f.getParent();
		String newPath = parentPath + File.separator + newName;
		File newFile = new File(newPath);
		checkInside(parentPath, newFile, absPath);

		if (!(newFile.exists())) {
			if (!(f.renameTo(newFile)))
				throw new IOException("Failed to rename: " + absPath);
		} else if (!(f.getAbsolutePath().equals(newPath))) {
			throw new DuplicateResourceException(newName);
		}
	}

	/**
	 * Performs no security check and no delegation. It reads the resource root from GlobalContext
	 * directly rather than through getParent, and it reports true when either the plain path or
	 * its "~~" form exists.
	 */
	public boolean resourceExists(String absPath) {
		if (absPath == null)
			return false;

		absPath = absPath.trim();
		StringBuffer buf = new StringBuffer();

		if (absPath.startsWith("/~")) {
			buf.append(GlobalContext.getHomeFolder());
		} else {
			buf.append(GlobalContext.getResourceRootPath());
		}

		if (!(absPath.startsWith(File.separator)))
			buf.append(File.separator);

		buf.append(absPath);
		File f = new File(buf.toString());

		if (!(f.exists())) {
			buf.append("~~");
			return new File(buf.toString()).exists();
		}

		return true;
	}

	public TranslatableResource[] searchInPath(String keyword, String path,
			boolean caseSensitive, short[] types) {
		return searchInPath(keyword, path, caseSensitive, types, null);
	}

	/**
	 * Searches breadth-first over up to two queues filled by getAgenda. A folder taken from a
	 * queue that matches by type and name and is a container yields its localized file instead of
	 * being listed. Otherwise its permitted children are matched by type and name and ordinary
	 * subfolders are queued. Results come out grouped by match count, highest first.
	 */
	public TranslatableResource[] searchInPath(String keyword, String path,
			boolean caseSensitive, short[] types, Locale locale) {
		if ((keyword == null) || (path == null)) {
			return new TranslatableResource[0];
		}

		Map<String, Short> typeMap = ResourceServiceUtil.getTypeMap(types);

		keyword = keyword.trim();
		String[] keywords = ResourceServiceUtil.getKeywords(keyword,
				caseSensitive);

		// Index 0 holds the shared tree or the explicit start path, and index 1 the home tree.
		// rootPathLen keeps each root's length so children can be turned into root-relative paths.
		Vector<File>[] agenda = new Vector[2];
		int[] rootPathLen = new int[2];

		XDOPrincipal user = (XDOPrincipal) GlobalUser.get();

		getAgenda(path, agenda, rootPathLen);

		HashMap<String, List<FileResource>> map = new HashMap<String, List<FileResource>>(
				5);
		int counter = 0;
		int matchCount = 0;
		File containerFolder;
		List<FileResource> r;
		for (int k = 0; k < agenda.length; ++k) {
			if (agenda[k] != null) {
				while (agenda[k].size() > 0) {
					File dir = agenda[k].remove(0);
					String dirExt = getExtension(dir);
					containerFolder = null;
					// Short-circuit order matters: matchCount is computed only for an accepted
					// type, and the container test runs only when the name matches.
					if ((typeMap.containsKey(dirExt))
							&& ((matchCount = ResourceServiceUtil.match(
									dir.getName(), keywords, caseSensitive)) > 0)
							&& ((containerFolder = isContainerFolder(dir)) != null)) {
						r = getResourceList(map, matchCount);

						FileResource fileResource = getLocalizedFile(
								containerFolder, locale);
						if (fileResource != null) {
							r.add(fileResource);
							++counter;
						}
					} else {
						File[] files = dir.listFiles();
						if (files != null) {
							for (int i = 0; i < files.length; ++i) {
								if (!(files[i].exists()))
									continue;

								// With root "/data/res", the child "/data/res/Sales/x" becomes
								// "/Sales/x" for the permission check. Backslashes are turned into
								// "/" so Windows paths use the same form.
								if (!(_checkFolderPermission(user, files[i]
										.getAbsolutePath().substring(
												rootPathLen[k])
										.replace('\\', '/')))) {
									continue;
								}
								String extension = getExtension(files[i]);
								short type = ResourceTypes.getType(extension);
								if ((typeMap.containsKey(extension))
										&& ((matchCount = ResourceServiceUtil
												.match(files[i].getName(),
														keywords,
														caseSensitive)) > 0)) {
									r = getResourceList(map, matchCount);

									// A matching container resolves to its localized file. That
									// file is null when the default file is missing, and the entry
									// is then dropped.
									FileResource resource = _isContainerFolder(files[i]) == null ? new FileResource(
											files[i])
											: getLocalizedFile(files[i], locale);
									if (resource != null) {
										r.add(resource);
										++counter;
									}
								}

								// Only ordinary folders are queued, so the files inside containers
								// never appear as separate results. A matching ordinary folder is
								// both reported and searched.
								if ((files[i].isDirectory())
										&& (1 == type))
									agenda[k].add(files[i]);
							}
						}
					}
				}
			}

		}

		List<Resource> results = new ArrayList<Resource>(counter);
		// With three keywords, the buckets "3", "2" and "1" are emitted in that order. Buckets
		// with other counts are never read.
		for (int i = keywords.length; i > 0; --i) {
			List<FileResource> resources = map.get(""
					+ i);
			if (resources != null) {
				Collections.sort(resources, ResourceComparator.ABSOLUTE_PATH);
				results.addAll(resources);
			}
		}

		return results
				.toArray(new TranslatableResource[results.size()]);
	}

	/**
	 * With no locale, the default file is returned. Otherwise the lookup tries the locale-specific
	 * file inside the container, then an XLIFF translation attached to the default file, then the
	 * default file alone. The result is null when the default file is missing.
	 */
	FileNode getLocalizedFile(File containerFile, Locale locale) {
		assert (containerFile != null);
		assert (containerFile.isDirectory());

		if (locale == null) {
			return getDefaultFile(containerFile);
		}
		String localizedFilename = ResourceServiceUtil.getName(
				containerFile.getAbsolutePath(), locale);
		File localizedFile = new File(containerFile.getAbsoluteFile()
				+ File.separator + localizedFilename);
		if (localizedFile.exists() && localizedFile.isFile()) {
			return new FileNode(localizedFile);
		}

		String xliffFilename = ResourceServiceUtil.getXliffName(containerFile
				.getName(), locale);
		File xliffFile = new File(containerFile + File.separator
				+ xliffFilename);
		if (xliffFile.isFile()) {
			FileNode defaultFile = getDefaultFile(containerFile);
			if (defaultFile != null) {
				FileResource xliff = new FileResource(xliffFile);
				defaultFile.setTranslation(xliff);
			}
			return defaultFile;
		}

		return getDefaultFile(containerFile);
	}

	/**
	 * The default file carries the container's name with every "~~" removed, so "Invoice~~" holds
	 * "Invoice". A non-directory argument is wrapped as it is.
	 */
	private FileNode getDefaultFile(File containerFile) {
		if (containerFile.isDirectory()) {
			String name = containerFile.getName().replace("~~", "");
			File defaultFile = new File(containerFile.getAbsolutePath()
					+ File.separator + name);
			if (defaultFile.isFile()) {
				return new FileNode(defaultFile);
			}
			Logger.log("Unable to find the default file in: "
					+ defaultFile.getAbsolutePath(), 4);
			return null;
		}

		return new FileNode(containerFile);
	}

	/**
	 * A blank path searches the shared root plus the home tree: all of it for XMLP_ADMIN, or only
	 * the caller's own folder for anyone else. "/~…" starts in the home folder and "/…" in the
	 * resource root. "userhome" covers the other users' homes for admins only. Any other path
	 * leaves both queues null, so nothing is found.
	 */
	private void getAgenda(String path, Vector<File>[] agenda, int[] rootPathLen) {
		File startFile = null;
		XDOPrincipal user = (XDOPrincipal) GlobalUser.get();

		if (path.trim().length() == 0) {
			agenda[0] = new Vector<File>();
			File shared = new File(getParent());
			agenda[0].add(shared);
			rootPathLen[0] = getParent().length();

			agenda[1] = new Vector<File>();
			File folder = null;
			if (user.hasRole("XMLP_ADMIN"))
				folder = new File(GlobalContext.getHomeFolder());
			else {
				folder = new File(GlobalContext.getHomeFolder() + "/~"
						+ user.getName().toLowerCase());
			}

			agenda[1].add(folder);
			rootPathLen[1] = GlobalContext.getHomeFolder().length();
		} else {
			if (path.startsWith("/~")) {
				startFile = new File(GlobalContext.getHomeFolder() + path);
				rootPathLen[0] = GlobalContext.getHomeFolder().length();
				agenda[0] = new Vector<File>();
				agenda[0].addElement(startFile);
			} else if (path.startsWith("/")) {
				startFile = new File(getParent() + path);
				rootPathLen[0] = getParent().length();
				agenda[0] = new Vector<File>();
				agenda[0].addElement(startFile);
			} else if ((path.equals("userhome"))
					&& (user.hasRole("XMLP_ADMIN"))) {
				rootPathLen[0] = GlobalContext.getHomeFolder().length();
				agenda[0] = new Vector<File>();
				String rootPath = GlobalContext.getHomeFolder();
				File f = new File(rootPath);
				File[] files = f.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; ++i) {
						if ((files[i].isDirectory())
								&& (!(files[i].getName().equals("~" + user
										.getName().toLowerCase()))))
							agenda[0].addElement(files[i]);
					}
				}
			}
		}
	}

	/**
	 * Creates each match-count bucket the first time it is needed, keyed by the count's decimal
	 * string.
	 */
	private List<FileResource> getResourceList(
			HashMap<String, List<FileResource>> map, int matchCount) {
		List<FileResource> r = map.get("" + matchCount);
		if (r == null) {
			r = new ArrayList<FileResource>(50);
			map.put("" + matchCount, r);
		}

		return r;
	}

	/**
	 * Files take the extension of their name. A folder gets its own extension only when its name
	 * ends in "~~" and that extension is non-empty. Other folder names containing "~~" map to type
	 * 6, and all remaining folders map to type 1.
	 */
	private String getExtension(File file) {
		assert (file != null);
		String extension;
		if (file.isDirectory()) {
			extension = ResourceServiceUtil.getExtension(file.getName());
			if ((extension == null) || ("".equals(extension))
					|| (!(file.getName().endsWith("~~")))) {
				if (file.getName().contains("~~")) {
					return ResourceTypes.getExtension((short) 6);
				}
				return ResourceTypes.getExtension((short) 1);
			}
			return extension;
		}

		extension = ResourceServiceUtil.getExtension(file.getName());
		return extension;
	}

	/**
	 * A name ending in "~~" is tested only as it is. Any other folder is tested itself first and
	 * then through its "~~" twin. The method returns whichever folder qualifies, or null.
	 */
	private File isContainerFolder(File f) {
		if (f.getName().endsWith("~~")) {
			return _isContainerFolder(f);
		}

		File container = _isContainerFolder(f);
		if (null == container) {
			return _isContainerFolder(new File(f.getAbsolutePath() + "~~"));
		}

		return container;
	}

	/**
	 * A folder counts as a container when the first entry listFiles returns is a file. An empty or
	 * unreadable folder does not count.
	 */
	private File _isContainerFolder(File f) {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if ((children != null) && (children.length > 0)) {
				if (children[0].isFile()) {
					return f;
				}
			}
		}

		return null;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the test. The
	 * target must equal the root or start with the root plus a separator; the separator keeps
	 * "/data/res2" from passing for root "/data/res". A null or empty root means the filesystem
	 * root.
	 */
	private void checkInside(String rootPath, File f, String absPath)
			throws IOException {
		File root = new File((rootPath == null) || (rootPath.length() == 0) ? File.separator
				: rootPath);
		String base = root.getCanonicalPath();
		String target = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!(target.equals(base)) && !(target.startsWith(prefix))) {
			throw new SecurityException(absPath);
		}
	}

	/**
	 * The decision is made by the global SecurityHandler.
	 */
	protected boolean _checkPathPermission(XDOPrincipal user, String absPath) {
		SecurityHandler sm = SecurityHandler.getHandler();

		return sm.checkPathPermission(user, absPath);
	}

	protected boolean _checkFolderPermission(XDOPrincipal user, String absPath) {
		SecurityHandler sm = SecurityHandler.getHandler();
		return sm.checkFolderPermission(user, absPath);
	}

	/**
	 * Every shared-tree path in the protected methods is resolved against this root.
	 */
	protected String getParent() {
		return GlobalContext.getResourceRootPath();
	}

	public ResourceNode[] getDescendantResources(String absPath, int level,
			short[] types, int resourcePerNodeCount) throws SecurityException,
			IOException {
		return getDescendantResources(absPath, level, types,
				resourcePerNodeCount, null);
	}

	/**
	 * Returns an empty array for a null path, a level below 1 or a per-node count below 1. "/~"
	 * paths go to the home handler without a role check here.
	 */
	public ResourceNode[] getDescendantResources(String absPath, int level,
			short[] types, int resourcePerNodeCount, Locale locale)
			throws SecurityException, IOException {
		if ((absPath == null) || (level <= 0) || (resourcePerNodeCount <= 0)) {
			return new ResourceNode[0];
		}

		if (absPath.startsWith("/~")) {
			return m_homeHandler.getDescendantResources(absPath, level, types,
					resourcePerNodeCount, locale);
		}

		return _getDescendantResources(absPath, level, types,
				resourcePerNodeCount, locale);
	}

	/**
	 * Returns children only when the target is an ordinary folder: a directory of type 1 that is
	 * not a container. Files and resource containers give an empty array.
	 */
	protected ResourceNode[] _getDescendantResources(String absPath,
			int level, short[] types, int resourcePerNodeCount, Locale locale)
			throws IOException {
		if ((absPath == null) || (level <= 0) || (resourcePerNodeCount <= 0)) {
			return new ResourceNode[0];
		}

		absPath = absPath.trim();
		Map<String, Short> typeMap = ResourceServiceUtil.getTypeMap(types);
		String rootPath = getParent();
		absPath = absPath.startsWith(File.separator) ? absPath
				: File.separator + absPath;
		File root = new File(rootPath + absPath);
		checkInside(rootPath, root, absPath);

		String extension = getExtension(root);
		short type = ResourceTypes.getType(extension);

		if ((!(root.isDirectory())) || (1 != type)
				|| (isContainerFolder(root) != null)) {
			return new ResourceNode[0];
		}

		ResourceNode node = _recurseGetDescendant(root, level, typeMap,
				resourcePerNodeCount, locale);

		return (node == null) ? new ResourceNode[0] : node.getChildren();
	}

	/**
	 * Builds a node for the start folder without testing its permission or type filter. Every
	 * child is collected at level minus one, and the list is then cut to its first
	 * resourcePerNodeCount entries.
	 */
	private ResourceNode _recurseGetDescendant(File file, int level,
			Map<String, Short> typeMap, int resourcePerNodeCount, Locale locale) {
		assert (file != null);
		assert (level > 0);
		assert (typeMap != null);
		assert (resourcePerNodeCount > 0);

		FileNode root = null;
		String extenion = getExtension(file);
		short type = ResourceTypes.getType(extenion);
		if (1 == type) {
			root = new FileNode(file);

			File[] childFiles = file.listFiles();
			if ((childFiles != null) && (childFiles.length > 0)) {
				List<ResourceNode> childNodes = new ArrayList<ResourceNode>(
						childFiles.length);
				for (int i = 0; i < childFiles.length; ++i) {
					ResourceNode node = _recurseGetDescendantResources(
							childFiles[i], level - 1, typeMap,
							resourcePerNodeCount, locale);
					if (node != null) {
						childNodes.add(node);
					}
				}

				if (childNodes.size() > resourcePerNodeCount) {
					// Removes from the end, so the earliest listed children are kept.
					for (int i = childNodes.size() - 1; i >= resourcePerNodeCount; --i) {
						childNodes.remove(i);
					}

					assert (childNodes.size() == resourcePerNodeCount);
				}

				ResourceNode[] nodes = childNodes
						.toArray(new ResourceNode[childNodes.size()]);
				root.setChildren(nodes);
			}

		}

		return root;
	}

	/**
	 * Returns null for a missing or unreadable entry, a level below zero, a type not in typeMap or
	 * a denied folder permission. With level 1, the start folder's children are at level 0 and
	 * included, while their own children fall to -1 and are dropped.
	 */
	private ResourceNode _recurseGetDescendantResources(File file, int level,
			Map<String, Short> typeMap, int resourcePerLevelCount, Locale locale) {
		assert (file != null);
		assert (resourcePerLevelCount > 0);

		String extension = getExtension(file);
		if ((!(file.exists())) || (!(file.canRead())) || (level < 0)
				|| (!(typeMap.containsKey(extension)))
				|| (!(_checkFolderPermission((XDOPrincipal) GlobalUser.get(),
						file.getAbsolutePath().substring(getParent().length())
								.replace('\\', '/'))))) {
			return null;
		}

		short type = ResourceTypes.getType(extension);
		if ((1 == type) && (isContainerFolder(file) == null)) {
			FileNode node = new FileNode(file);

			File[] files = file.listFiles();
			List<ResourceNode> nodes = null;
			if ((files != null) && (files.length > 0)) {
				// Children are collected until resourcePerLevelCount of them have been accepted.
				// Rejected entries do not count toward that limit.
				int count = files.length < resourcePerLevelCount ? files.length
						: resourcePerLevelCount;

				nodes = new ArrayList<ResourceNode>(count);
				int childCount = 0;
				for (int i = 0; (i < files.length)
						&& (childCount < resourcePerLevelCount); ++i) {
					ResourceNode child = _recurseGetDescendantResources(
							files[i], level - 1, typeMap,
							resourcePerLevelCount, locale);
					if (child != null) {
						nodes.add(child);
						++childCount;
					}
				}

				ResourceNode[] children = nodes
						.toArray(new ResourceNode[nodes.size()]);
				node.setChildren(children);
			}

			return node;
		}

		// Files and resource containers end here and resolve to a localized or default file, which
		// may be null.
		return getLocalizedFile(file.getAbsoluteFile(), locale);
	}
}
