/* Stand-in for outside code that can't be had: the client of the shared-services registration server of another vendor's suite. What each server (host:port) is given (products, applications with their registration files, projects, application properties) is kept in memory while this server runs. */
package com.hyperion.interop.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A client of the shared-services registration server at host:port. */
public class CMSClient {
    /** What one registration server holds; applications are keyed product:app, project members product:app too. */
    private static class Server {
        final Map<String, String> products = new HashMap<String, String>();
        final Map<String, String> applications = new HashMap<String, String>();
        final Map<String, List<String>> projects = new HashMap<String, List<String>>();
        final Map<String, String> properties = new HashMap<String, String>();
    }

    private static final Map<String, Server> SERVERS = new ConcurrentHashMap<String, Server>();
    private final Server server;

    public CMSClient(String token, String host, int port) {
        this.server = SERVERS.computeIfAbsent(host + ":" + port, k -> new Server());
    }

    private List<String> project(String name) throws OperationFailedException {
        List<String> apps = server.projects.get(name);
        if (apps == null)
            throw new OperationFailedException("No project " + name);
        return apps;
    }

    public ProductResource[] getProducts() throws OperationFailedException {
        List<ProductResource> list = new ArrayList<ProductResource>();
        for (String name : server.products.keySet())
            list.add(new ProductResource(name));
        return list.toArray(new ProductResource[0]);
    }

    public ProjectResource getProjectByName(String name) throws OperationFailedException {
        return server.projects.containsKey(name) ? new ProjectResource(name) : null;
    }

    public void createProject(String name) throws OperationFailedException {
        server.projects.putIfAbsent(name, new ArrayList<String>());
    }

    public boolean doesProjectExist(String name) throws OperationFailedException {
        return server.projects.containsKey(name);
    }

    public ProjectResource[] getProjectResources() throws OperationFailedException {
        List<ProjectResource> list = new ArrayList<ProjectResource>();
        for (String name : server.projects.keySet())
            list.add(new ProjectResource(name));
        return list.toArray(new ProjectResource[0]);
    }

    public void addAppToProject(String project, String product, String app) throws OperationFailedException {
        project(project).add(product + ":" + app);
    }

    public boolean doesAppExistInProject(String project, String product, String app) throws OperationFailedException {
        return project(project).contains(product + ":" + app);
    }

    public void removeAppFromProject(String project, String app) throws OperationFailedException {
        project(project).removeIf(member -> member.endsWith(":" + app));
    }

    public void deleteProject(String project) throws OperationFailedException {
        server.projects.remove(project);
    }

    public void register(String product, String app, String appDisplayName, String regFileName, String regFilePath)
            throws OperationFailedException {
        if (app == null)
            server.products.put(product, regFilePath);
        else
            server.applications.put(product + ":" + app, regFilePath);
    }

    public boolean doesProductExist(String product) throws OperationFailedException {
        return server.products.containsKey(product);
    }

    public boolean doesApplicationExist(String product, String app) throws OperationFailedException {
        return server.applications.containsKey(product + ":" + app);
    }

    public ApplicationResource[] getApplications() throws OperationFailedException {
        List<ApplicationResource> list = new ArrayList<ApplicationResource>();
        for (String id : server.applications.keySet())
            list.add(new ApplicationResource(id));
        return list.toArray(new ApplicationResource[0]);
    }

    public void deRegister(String product, String app, String regFile) throws OperationFailedException {
        server.applications.remove(product + ":" + app);
    }

    public void deRegister(String product, String regFile) throws OperationFailedException {
        server.products.remove(product);
    }

    public void setApplicationProperty(String localId, String productCode, String name, String value)
            throws OperationFailedException {
        server.properties.put(productCode + ":" + localId + ":" + name, value);
    }
}
