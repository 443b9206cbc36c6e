/*
 * Runs one firmware update of a diffuser node over UDP and logs what the upgrader reports. start
 * configures a NodeFirmwareUpgrader, registers this object as its listener and checks the update
 * file's version. If the version is valid it calls startUpdateSync; otherwise it logs the
 * upgrader's message. update turns status and progress events into log lines, keeping the last
 * progress value and message between calls.
 */
package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

class NodeFirmwareTester implements UpdateEventSource.UpdateListener {
    private LharLogger logger=new LharLogger(NodeFirmwareTester.class);
    private int curProgress=0;
    private String lastProgressMsg="";

    public NodeFirmwareTester() {

    }

    public void start() {
        NodeFirmwareUpgrader nfu = new NodeFirmwareUpgrader();
        // Registered before the update starts so that every event it raises reaches update.
        nfu.addUpdateListener(this);
        String ffnMcuFirmwareUpdateFile="C:\\Users\\user.example\\Documents\\Mlm\\Firmware\\DiffuserController_load_V_06_14.zip";
        Ref<String> outputMsg=new Ref(null);
        nfu.nodeType= NodeType.NodeTypes.Diffuser;
        DeviceAddress deviceAddress=new DeviceAddress(ConnectionType.UDP,"192.168.0.140",5000);
        nfu.deviceAddress=deviceAddress;
        nfu.firmwareUpdateFile=ffnMcuFirmwareUpdateFile;
        Boolean isValidUpdateVersion=nfu.isValidUpdateVersion(outputMsg);
        Ref<String> refUpdateResultMsg=new Ref<>("");
        // A null result counts as invalid; the null check also keeps the unboxing from throwing
        // NullPointerException.
        if((isValidUpdateVersion!=null)&&(isValidUpdateVersion==true)){
            nfu.startUpdateSync(refUpdateResultMsg,false);
        }
        else{
            logger.writeWarning((Object)outputMsg.get());
        }
    }


    @Override
    public void update(UpdateEventSource.UpdateEvent updateEvent) {
        switch(updateEvent.getUpdateEventType()){
            case GlobalStatusMessage:
                logger.writeWarning(UpdateEventSource.UpdateEvent.UpdateEventType.GlobalStatusMessage+", "+updateEvent.getMsg());
                break;
            case LocalStatusMessage:
                logger.writeWarning(UpdateEventSource.UpdateEvent.UpdateEventType.LocalStatusMessage+", "+updateEvent.getMsg());
                break;
            case Progress:
                // A progress event may carry only a value or only a message; a missing part reuses
                // the earlier one, so progress 40 with no message logs 40 with the previous text.
                if(updateEvent.getProgress()!=null){
                    curProgress=updateEvent.getProgress();
                }
                if(updateEvent.getMsg()!=null){
                    lastProgressMsg=updateEvent.getMsg();
                }
                String progressMsg=String.format("current progress: %d, %s",curProgress,lastProgressMsg);
                logger.writeInfo(progressMsg);
                break;
        }
    }
}
