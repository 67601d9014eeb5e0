/*
 * Adapts a servlet-side report object to the server Report interface. Rendering calls forward to
 * the wrapped report and turn its ReportException and IOException into ServerException. Metadata
 * calls read from the wrapped report's context, and each servlet parameter definition is wrapped
 * in a ParameterDefinitionImpl that also gets the report.
 */
package oracle.apps.xdo.server.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.apps.xdo.server.ParameterDefinition;
import oracle.apps.xdo.server.Report;
import oracle.apps.xdo.server.ReportRequest;
import oracle.apps.xdo.server.ServerException;
import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.ReportException;
import oracle.apps.xdo.servlet.resources.Resource;

public class DefaultReport implements Report
{
    /**
     * Set once by the constructor; every method reads through it.
     */
    protected oracle.apps.xdo.servlet.Report m_report;
    
    protected DefaultReport(oracle.apps.xdo.servlet.Report r)
    {
        m_report = r;
    }
    
    public void run(ReportRequest request, OutputStream out) throws ServerException
    {
        try {
            // The request is cast to the servlet ReportRequest class, so a request object of
            // another class throws ClassCastException here, and that exception is not wrapped.
            m_report.renderReportBody(out,(oracle.apps.xdo.servlet.ReportRequest)request);
        } catch (ReportException e) {
            throw new ServerException(e);
        } catch (IOException e2) {
            throw new ServerException(e2);
        }
    }

    public void run(ReportRequest request,InputStream xml, OutputStream out) throws ServerException
    {
        try {
            // Passes the caller's XML stream through together with the output stream; neither
            // stream is closed here.
            m_report.renderReportBody(xml,out,(oracle.apps.xdo.servlet.ReportRequest)request);
        } catch (ReportException e) {
            throw new ServerException(e);
        } catch (IOException e2) {
            throw new ServerException(e2);
        }
    }

    public String getDefaultOutputFormat()
    {
        return m_report.getReportContext().getDefaultOutputFormat();
    }
    
    public String getDefaultTemplateId()
    {
        return m_report.getReportContext().getDefaultTemplate().getName();
    }
    
    
    public ParameterDefinition[] getParameterDefinitions()
    {
        oracle.apps.xdo.servlet.ParameterDefinition def[] =
            m_report.getReportContext().getParameterDefinitions();
        
        // Both a null and an empty list give an empty array, so callers never receive null.
        if ( def == null || def.length == 0 )
            return new ParameterDefinition[0];
        
        ParameterDefinition defs[] = new ParameterDefinition[def.length];
        for ( int i=0; i<def.length; i++ )
        {
            // Each wrapper keeps a reference to the report as well as to its definition.
            defs[i] = new  ParameterDefinitionImpl(def[i], m_report);
        }
        return defs;
    }
    
    public ParameterDefinition getParameterDefinition(String parameterId)
    {
        oracle.apps.xdo.servlet.ParameterDefinition def =
            m_report.getReportContext().getParameterDefinition(parameterId);
        // An unknown parameter id gives null rather than an exception.
        return ( def == null? null: new ParameterDefinitionImpl(def, m_report) );
    }
    
    
    public String[] getParameterNames()
    { 
        return m_report.getParameterNames();
    }
    
    public String[] getTemplateIds()
    { 
        return m_report.getReportContext().getTemplateNames();
    }
    
    public InputStream getTemplateContent(String templateId)
    {
        // Returns null when the template or its document is missing. The stream is handed out
        // open, and closing it is left to the caller.
        LayoutTemplate template = m_report.getReportContext().getTemplate(templateId);
        if ( template != null )
        {
            Resource r = template.getDocument();
            return ( r == null? null: r.getInputStream() );
        }
        return null;
    }
    
    
}
