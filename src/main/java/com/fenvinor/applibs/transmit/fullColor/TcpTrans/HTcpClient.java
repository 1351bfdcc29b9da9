/*
 * A non-blocking TCP client that talks a length-framed, little-endian protocol with a device and
 * reports every outcome to an Android Handler. Start opens a SocketChannel and registers it with
 * HNetworkThread, and Connect then finishes the connection and sends a version request. Incoming
 * bytes arrive through DisposeReadSignal, are cut into packets by SplitPacket and dispatched by
 * DisposeMessage. nextCMD_ holds the handshake order: version ask, then version answer, then the
 * SendServiceAsk hook. SendServiceAsk and DisposeDefaultMessage are empty hooks for subclasses. An
 * error and a posted result both disconnect and send a Message whose what is serverType.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

public class HTcpClient
{
    //协议参数
    static protected final int MAX_TCP_PACKET = 9216;
    static protected final int MAX_PATH_LEN = 257;
    static protected final int MAX_HEARTBEAT_COUNTER = 10;
    //连接参数
    static protected final int CHECK_CONNECT_DELAY = 1000000000/1000000;//1秒
    /**
     * Number of one-second checks in CreateConnect, giving about 8 seconds before connectTimeOut.
     */
    static protected final int MAX_CONNECT_SECONDS = 4 * 2;//8秒
    /**
     * Heartbeat period in milliseconds, used for both the first delay and the repeat interval.
     */
    static protected final int TICK_DELAY = 2*3000;//6秒
    //错误码
    public enum HErrorCode
    {
        /**
         * Receivers get ordinal() of these constants in Message.arg1, so inserting or reordering
         * constants changes the numbers the Handler sees.
         */
        success,//成功
        devAddressError,//设备地址不对
        connectError,//连接错误
        disconnectError,//远端关闭链接
        socketInitFailed,//对象初始化失败
        socketExecp,//socket不可用 原因多样
        packetLenError,//数据包长度错误
        timerInitFailed,//定时器初始化失败
        processExecp,//处理异常 存在bug
        heartbeatTimeOut,//心跳包超时
        connectTimeOut,//连接超时

        deviceOccupa,//设备使用中-传输节目时设备可能使用中
        spaceNotEnough,//空间不足 需要传输节目时各类的错误
        removeFileFail,//删除文件失败
        openFileFail,//打开文件失败
        readFileFail,//读取文件失败
        writefileFail,//写文件失败
        closeFileFail,//关闭文件失败
        recvInvalidCMD,//接到无效的命令包-校验失败
        fileNotFound,//未找到文件
        configFileNotFound,//配置文件未找到
        updateSuccess, //升级成功
        responseError, // 未知异常，如http请求返回非200
        sdkResponseError, // 后台返回错误,reason见异常
        appExternInSuccess, // 接口内部成功了
        configFileIsNull, // 配置文件列表为空
        configFileError, // 配置文件错误，无法找到指定文件
        appExternSendSuccess, // 接口真正的成功
        deviceVersionTooOld // 设备版本过低，无法执行接口

    }
    //请使用getServerTypeValue调用
    @Deprecated
    public enum ServerType
    {
        UNKNOWN(1),
        DeviceTime(10),
        Luminance(20),
        SwitchScreen(30),
        AppExtern(40),
        UpdateProject(50),
        RTSPSendProgram(60),
        ThrowImage(70),
        RemoteControl(100);
        private int mIntValue;

        ServerType(int value)
        {
            mIntValue=value;
        }

        public int getIntValue(){
            return mIntValue;
        }
    }

    /**
     *
     * @param serverType 对应枚举ServerType
     * @return 枚举对应的整数值
     */
    static public int getServerTypeValue(ServerType serverType){
        // Returns the number attached to the constant, for example 40 for AppExtern.
        return serverType.getIntValue();
    }

    public HTcpClient(Handler handler,int serverType){
             this.handler=handler;
             this.serverType=serverType;
             InitMember();
    }
    public HTcpClient()
    {
        InitMember();
    }
    //校验信息
    protected int version_ = HProtocol.PROTOCOL_VERSION_V1_2;//服务版本
    // Socket相关
    protected SocketChannel clientSocket_ = null;
    protected ByteBuffer recvBuff_ = null;
    protected ByteBuffer sendBuff_ = null;
    protected ByteBuffer heartbeatBuff_ = null;
    //设备地址
    protected String devIP_ = "";
    protected int devPort_ = 0;
    //错误码
    protected HErrorCode errCode_ = HErrorCode.success;
    /**
     * Runs on the Timer's own thread; because Tick is synchronized, heartbeats never interleave
     * with read handling or Connect.
     */
    static class HTicker extends TimerTask {
        private HTcpClient client_ = null;
        public HTicker(HTcpClient client)
        {
            client_ = client;
        }
        @Override
        public void run() {
            if (client_ == null) return;
            client_.Tick();
        }
    }
    //协议相关
    protected ByteBuffer protocolBuff_ = null;
    /**
     * Set by SplitPacket to the whole frame length, length field included, just before
     * DisposeMessage runs, so handlers can check the exact size they expect.
     */
    protected int curPacketLenght_ = 0;//当前包长度
    protected HTicker ticker_ = null;
    protected Timer timer_ = null;
    /**
     * Counts ticks since the last heartbeat answer or any other received message; both reset it to
     * 0.
     */
    protected int heartbeatCounter_ = 0;
    //协议流程控制
    protected HProtocol.HProtocolCMD nextCMD_ = HProtocol.HProtocolCMD.kVersionAsk;
    protected HProtocol.HProtocolCMD curCMD_ = HProtocol.HProtocolCMD.kUnknow;

    public void SetDeviceAddress(String strIP, int iPort){
        devIP_ = strIP;
        devPort_ = iPort;
    }

    /**
     * Start must already have opened clientSocket_, because CreateConnect uses it without a null
     * check.
     */
    public synchronized void Connect(){
        try{
            CreateConnect();
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.connectError);
        }
        if (GetErrorCode() != HErrorCode.success){
            HNetworkThread.GetInstance().UnregisterSelect(this, clientSocket_);
        }
    }

    public synchronized void Disconnect() {
        DisconnectPro();
    }
    //网络事件
    public synchronized void DisposeReadSignal(){
        try {
            if (clientSocket_ == null) return;
            int readCount = clientSocket_.read(recvBuff_);
            if (readCount == -1){
                DisconnectPro();
                SetErrorCode(HErrorCode.disconnectError);
                return;
            }else if (readCount > 0){
                SplitPacket();
            }
        }catch (IOException e){
            e.printStackTrace();
            SetErrorCode(HErrorCode.socketExecp);
        }
    }

    public synchronized void Tick(){
        try {
            SendHeartBeatAsk();
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.socketExecp);
        }
    }

    /**
     * The null check makes repeated calls no-ops, which matters because SetErrorCode and
     * PostResult both call Disconnect again.
     */
    protected void DisconnectPro(){
        if (clientSocket_ == null) return;
        StopHeartBeat();
        try {
            HNetworkThread.GetInstance().UnregisterSelect(this, clientSocket_);
            clientSocket_.close();
            clientSocket_ = null;
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.socketExecp);
        }
    }

    /**
     * Any existing channel is closed first so only one channel is ever registered for this client.
     */
    protected void Start(){
        try {
            if (clientSocket_ != null) Disconnect();
            clientSocket_ = SocketChannel.open();
            if (clientSocket_ == null)  return;
            HNetworkThread.GetInstance().RegisterSelect(this, clientSocket_);
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.socketExecp);
        }
    }

    /**
     * recvBuff_ is never flipped: its position is the count of received bytes, and each frame
     * starts with a 2-byte length covering the whole frame. Example: 20 bytes holding a 12-byte
     * frame and 8 bytes of the next; the first frame is handled and splitIndex becomes 12, the
     * second claims 12 and would end at 24 > 20, so the loop stops and the 8 bytes are moved to
     * the front with the position left at 8 for the next read.
     */
    protected void SplitPacket() throws IOException {
        int dataLenght = recvBuff_.position();
        if (dataLenght < HProtocol.HProtocolCMD.kUnknow.GetLenght())//数据流内有包－最小包长度
            return;

        int splitIndex = 0;//切割位置
        while (true) {
            recvBuff_.position(splitIndex);
            //先判断包
            short packetLen = recvBuff_.getShort();

            // A non-positive or oversized length means the stream can no longer be framed, so the
            // connection is dropped and everything buffered is discarded.
            if (packetLen <= 0 || packetLen > MAX_TCP_PACKET){
                Disconnect();//关闭连接
                SetErrorCode(HErrorCode.packetLenError);
                ((Buffer)recvBuff_).clear();//丢弃无效数据
                return;
            }
            int packetEndIndex = splitIndex + packetLen;//记录包的结束位置
            if (packetEndIndex > dataLenght)//不能足够一个包
                break;//结束循环
            curPacketLenght_ = packetLen;
            //接着移动
            splitIndex = packetEndIndex;//移动切割位置至下一个包起点
            //处理这一个包
            DisposeMessage();
            if(packetEndIndex >= dataLenght)//恰好等于或者超过数据流（一般等于）
                break;//结束循环
        }
        //把buffer池流内的数据进行调整
        if (splitIndex < dataLenght){//数据流内有被切割的数据或不能足够一个包的数据
            //把余流进行缓存，数据的实际长度是dataLenght - splitIndex
            ((Buffer)protocolBuff_).clear();
            int splitDataLenght = dataLenght - splitIndex;
            byte[]redata=recvBuff_.array();
            byte[]packetData=protocolBuff_.array();
            System.arraycopy(redata,splitIndex,packetData,0,splitDataLenght);

            //修改接收包池消息
            ((Buffer)recvBuff_).clear();
            byte[]recoverData=protocolBuff_.array();
            byte[]recoveredData=recvBuff_.array();
            System.arraycopy(recoverData,0,recoveredData,0,splitDataLenght);//回复两个数组间的数据
            ((Buffer)recvBuff_).position(splitDataLenght);//定位buffer的position至先前读过的位置
        }
        else//正好全部处理完
            ((Buffer)recvBuff_).clear();
    }

    /**
     * After the command short the position sits at the payload, which the called handler reads.
     */
    protected void DisposeMessage() throws IOException {
        short curCMDValue = recvBuff_.getShort();
        curCMD_ = HProtocol.HProtocolCMD.GetCMD(curCMDValue);
        switch (curCMD_){
            case kVersionAnswer:
                RecvVersionAnswer();
                break;
            case kTcpHeartbeatPacketAnswer:
                RecvHeartBeatAnswer();
                break;
            default:
                heartbeatCounter_ = 0;
                DisposeDefaultMessage();
                break;
        }
    }

    //内部消息处理
    protected void CreateConnect() throws IOException {
        // Valid ports are 0 to 65535; an empty IP or out-of-range port fails before any connect
        // attempt.
        if ("".equals(devIP_) || devPort_ < 0 || devPort_ > 65535){
            SetErrorCode(HErrorCode.devAddressError);
            return;
        }
        clientSocket_.configureBlocking(false);
        clientSocket_.connect(new InetSocketAddress(devIP_, devPort_));
        int retryTimes = 0;
        // The loop sleeps before each check, and an interrupted sleep still counts as an attempt,
        // so the eighth failed check gives connectTimeOut.
        while (clientSocket_.finishConnect() == false){//未完成连接 -- 一般在配置阻塞信息为false时 需用该条件验证连接否
            // 每次检查前休眠1秒
            try {
                Thread.sleep(CHECK_CONNECT_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ++retryTimes;
            if (retryTimes >= MAX_CONNECT_SECONDS){
                SetErrorCode(HErrorCode.connectTimeOut);
                return;
            }
        }
        nextCMD_ = HProtocol.HProtocolCMD.kVersionAsk;//设置下一条命令
        SendVersionAsk();
    }

    /**
     * FillVersionAsk prepares sendBuff_, and nextCMD_ moves forward only after the packet has been
     * written.
     */
    protected void SendVersionAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kVersionAsk){
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        HProtocol.GetInstance().FillVersionAsk(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kVersionAnswer;//设置下一条命令
    }

    protected void RecvVersionAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kVersionAnswer){
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // The answer must have exactly the length defined for kVersionAnswer; a longer or shorter
        // frame is rejected before the payload is read.
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kVersionAnswer.GetLenght()){
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // getInt follows the buffer's little-endian order set in MallocRecvAndSendBuffer.
        version_ = recvBuff_.getInt();//un test : byte-order
        SendServiceAsk();
    }

    protected void SendServiceAsk() throws IOException {
       //重载吧
    }

    /**
     * The first tick fires 6 s after this call and then every 6 s.
     */
    protected void StartHeartBeat(){
        ticker_ = new HTicker(this);
        timer_ = new Timer();
        if (ticker_ == null || timer_ == null){
            SetErrorCode(HErrorCode.timerInitFailed);
            return;
        }

        timer_.schedule(ticker_, TICK_DELAY, TICK_DELAY);
    }

    /**
     * A cancelled Timer cannot be rescheduled, so both references are cleared and StartHeartBeat
     * builds new ones.
     */
    protected void StopHeartBeat(){
        if (ticker_ == null || timer_ == null) return;

        timer_.cancel();
        timer_ = null;
        ticker_ = null;
    }

    protected void SendHeartBeatAsk() throws IOException {
        if (clientSocket_ == null){
            StopHeartBeat();//断线时也关闭对应定时器
            return;
        }
        // The counter is raised before the check, so heartbeats go out on ticks 1 to 10 and the
        // 11th tick without a reset, about 66 s in, ends the connection.
        ++heartbeatCounter_;
        if (heartbeatCounter_ > MAX_HEARTBEAT_COUNTER) {//超过了最大心跳包次数 表示上次心跳已超时
            SetErrorCode(HErrorCode.heartbeatTimeOut);
            DisconnectPro();
            return;
        }
        HProtocol.GetInstance().FillHeartBeat(heartbeatBuff_);
        // A single write, unlike SendPacket's loop; the buffer is small, sized in
        // MallocRecvAndSendBuffer to one heartbeat request.
        clientSocket_.write(heartbeatBuff_);
    }

    protected void RecvHeartBeatAnswer() throws IOException {
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kTcpHeartbeatPacketAnswer.GetLenght()){
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        //至此收到心跳包应答
        heartbeatCounter_ = 0;
    }

    protected void SendPacket() throws IOException {
        if (clientSocket_ == null){
            SetErrorCode(HErrorCode.connectError);
            return;
        }
        // A non-blocking write can send only part of the buffer, so writing repeats until nothing
        // remains.
        while(sendBuff_.hasRemaining())
            clientSocket_.write(sendBuff_);
    }

    protected void DisposeDefaultMessage() throws IOException {
    }

    //其他函数
    protected void InitMember(){
       MallocRecvAndSendBuffer();
    }

    protected void MallocRecvAndSendBuffer(){
        recvBuff_ = ByteBuffer.allocate(MAX_TCP_PACKET);
        sendBuff_ = ByteBuffer.allocate(MAX_TCP_PACKET);
        protocolBuff_ = ByteBuffer.allocate(MAX_TCP_PACKET);
        // Sized to exactly one heartbeat request, so FillHeartBeat writes into a buffer with no
        // spare room.
        heartbeatBuff_ = ByteBuffer.allocate(HProtocol.HProtocolCMD.kTcpHeartbeatPacketAsk.GetLenght());
        // Every buffer uses little-endian order, so the length, command and version fields are
        // read and written in that order.
        recvBuff_.order(ByteOrder.LITTLE_ENDIAN);
        sendBuff_.order(ByteOrder.LITTLE_ENDIAN);
        protocolBuff_.order(ByteOrder.LITTLE_ENDIAN);
        heartbeatBuff_.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer)recvBuff_).clear();
        ((Buffer)sendBuff_).clear();
        ((Buffer)protocolBuff_).clear();
        ((Buffer)heartbeatBuff_).clear();
    }

    protected Handler handler;
    protected int serverType;
    public HErrorCode GetErrorCode(){
        return errCode_;
    }
    /**
     * 发送错误消息
     *
     */
    protected void SetErrorCode(HErrorCode errCode){
        SetErrorCode(errCode,0);
    }
    /**
     * Every error tears the connection down and stops the heartbeat before notifying; arg2 carries
     * an extra reason, 0 when none is given.
     */
    protected void SetErrorCode(HErrorCode errCode,int reason){
        errCode_ = errCode;
        //发现异常就断开连接and取消心跳
        Disconnect();
        Message msg=new Message();
        msg.what  =this.serverType;
        msg.arg1 = errCode.ordinal();
        msg.arg2 = reason;
        handler.sendMessage(msg);
    }
    /**
     *  发送正确结果的消息
     */
    protected void PostResult(Object obj){
         // A result is final too: the connection is closed first, then arg1 carries the success
         // ordinal and obj carries the payload.
         Disconnect();
         Message msg=new Message();
         msg.what  =this.serverType;
         msg.arg1 = HErrorCode.success.ordinal();
         msg.arg2=0;
         msg.obj=obj;
         handler.sendMessage(msg);
    }

}
