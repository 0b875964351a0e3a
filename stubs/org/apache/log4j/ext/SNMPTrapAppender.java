/*
 * STAND-IN: this class stands in for the third-party log4j SNMP trap appender
 * (org.apache.log4j.ext.SNMPTrapAppender), which no package registry serves.
 * It has the bean properties that the mZone log4j managers and log4j's
 * PropertyConfigurator set, and sends each event at or above its threshold
 * through snmp4j as an SNMPv1 trap to ManagementHost:ManagementHostTrapListenPort.
 */
package org.apache.log4j.ext;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPTrapAppender extends AppenderSkeleton {

    private String managementHost = "127.0.0.1";
    private int managementHostTrapListenPort = 162;
    private String enterpriseOID = "1.3.6.1.4.1.6190";
    private String localIPAddress = "127.0.0.1";
    private int localTrapSendPort = 0;
    private int genericTrapType = PDUv1.ENTERPRISE_SPECIFIC;
    private int specificTrapType = 1;
    private String communityString = "public";
    private String forwardStackTraceWithTrap = "false";
    /**
     * This stub stores and returns this name but never reads it in append, so traps always go out
     * through snmp4j; the library appender instead uses the named class to choose the
     * implementation that sends its traps.
     */
    private String implementationClassName;

    private long startTime = System.currentTimeMillis();

    public String getManagementHost() {
        return managementHost;
    }

    public void setManagementHost(String managementHost) {
        this.managementHost = managementHost;
    }

    public int getManagementHostTrapListenPort() {
        return managementHostTrapListenPort;
    }

    public void setManagementHostTrapListenPort(int managementHostTrapListenPort) {
        this.managementHostTrapListenPort = managementHostTrapListenPort;
    }

    public String getEnterpriseOID() {
        return enterpriseOID;
    }

    public void setEnterpriseOID(String enterpriseOID) {
        this.enterpriseOID = enterpriseOID;
    }

    public String getLocalIPAddress() {
        return localIPAddress;
    }

    public void setLocalIPAddress(String localIPAddress) {
        this.localIPAddress = localIPAddress;
    }

    public int getLocalTrapSendPort() {
        return localTrapSendPort;
    }

    public void setLocalTrapSendPort(int localTrapSendPort) {
        this.localTrapSendPort = localTrapSendPort;
    }

    public int getGenericTrapType() {
        return genericTrapType;
    }

    public void setGenericTrapType(int genericTrapType) {
        this.genericTrapType = genericTrapType;
    }

    public int getSpecificTrapType() {
        return specificTrapType;
    }

    public void setSpecificTrapType(int specificTrapType) {
        this.specificTrapType = specificTrapType;
    }

    public String getCommunityString() {
        return communityString;
    }

    public void setCommunityString(String communityString) {
        this.communityString = communityString;
    }

    public String getForwardStackTraceWithTrap() {
        return forwardStackTraceWithTrap;
    }

    public void setForwardStackTraceWithTrap(String forwardStackTraceWithTrap) {
        this.forwardStackTraceWithTrap = forwardStackTraceWithTrap;
    }

    public String getImplementationClassName() {
        return implementationClassName;
    }

    public void setImplementationClassName(String implementationClassName) {
        this.implementationClassName = implementationClassName;
    }

    protected void append(LoggingEvent event) {
        if (layout == null) {
            errorHandler.error("No layout set for the appender named [" + name + "].");
            return;
        }
        StringBuffer text = new StringBuffer(layout.format(event));
        String[] trace = event.getThrowableStrRep();
        if (trace != null && layout.ignoresThrowable() && Boolean.valueOf(forwardStackTraceWithTrap).booleanValue()) {
            for (int i = 0; i < trace.length; i++) {
                text.append(trace[i]).append(Layout.LINE_SEP);
            }
        }

        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID(enterpriseOID));
        pdu.setAgentAddress(new IpAddress(localIPAddress));
        pdu.setGenericTrap(genericTrapType);
        pdu.setSpecificTrap(specificTrapType);
        pdu.setTimestamp((System.currentTimeMillis() - startTime) / 10);
        pdu.add(new VariableBinding(new OID(enterpriseOID), new OctetString(text.toString())));

        CommunityTarget target = new CommunityTarget();
        target.setVersion(SnmpConstants.version1);
        target.setCommunity(new OctetString(communityString));
        Snmp snmp = null;
        try {
            target.setAddress(new UdpAddress(InetAddress.getByName(managementHost), managementHostTrapListenPort));
            snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(localIPAddress), localTrapSendPort)));
            snmp.send(pdu, target);
        } catch (IOException e) {
            errorHandler.error("Failed to send an SNMP trap to " + managementHost + ":" + managementHostTrapListenPort, e, ErrorCode.WRITE_FAILURE);
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public boolean requiresLayout() {
        return true;
    }

    public void close() {
        closed = true;
    }
}
