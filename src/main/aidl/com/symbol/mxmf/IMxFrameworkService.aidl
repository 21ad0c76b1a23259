package com.symbol.mxmf;

/** The device-management framework's interface: it registers CSPs and sends them requests. */
interface IMxFrameworkService {
    String processXML(String request);
    String processXmlRequest(String sRequest, in Map paramMap);
}
