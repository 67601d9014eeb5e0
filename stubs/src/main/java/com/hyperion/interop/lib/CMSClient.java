/* Stand-in for outside code that can't be had: the shared-services sign-in and registry of another vendor's suite (no such server here; every call fails with a clear message). */
package com.hyperion.interop.lib;

/** A client of the shared-services registration server at host:port; no such server can be reached here. */
public class CMSClient {
    private final String server;

    public CMSClient(String token, String host, int port) {
        this.server = host + ":" + port;
    }

    private OperationFailedException unavailable() {
        return new OperationFailedException("The registration server " + server + " is not available");
    }

    public ProductResource[] getProducts() throws OperationFailedException {
        throw unavailable();
    }

    public ProjectResource getProjectByName(String name) throws OperationFailedException {
        throw unavailable();
    }

    public void createProject(String name) throws OperationFailedException {
        throw unavailable();
    }

    public boolean doesProjectExist(String name) throws OperationFailedException {
        throw unavailable();
    }

    public ProjectResource[] getProjectResources() throws OperationFailedException {
        throw unavailable();
    }

    public void addAppToProject(String project, String product, String app) throws OperationFailedException {
        throw unavailable();
    }

    public boolean doesAppExistInProject(String project, String product, String app) throws OperationFailedException {
        throw unavailable();
    }

    public void removeAppFromProject(String project, String app) throws OperationFailedException {
        throw unavailable();
    }

    public void deleteProject(String project) throws OperationFailedException {
        throw unavailable();
    }

    public void register(String product, String app, String appDisplayName, String regFileName, String regFilePath)
            throws OperationFailedException {
        throw unavailable();
    }

    public boolean doesProductExist(String product) throws OperationFailedException {
        throw unavailable();
    }

    public boolean doesApplicationExist(String product, String app) throws OperationFailedException {
        throw unavailable();
    }

    public ApplicationResource[] getApplications() throws OperationFailedException {
        throw unavailable();
    }

    public void deRegister(String product, String app, String regFile) throws OperationFailedException {
        throw unavailable();
    }

    public void deRegister(String product, String regFile) throws OperationFailedException {
        throw unavailable();
    }

    public void setApplicationProperty(String localId, String productCode, String name, String value)
            throws OperationFailedException {
        throw unavailable();
    }
}
