/*
 * Builds outgoing command packets through anonymous subclasses, whose getPacket assembles a fresh
 * payload buffer on each call. It also maps reply commands to parsed sync models. create makes a
 * set-time operation; createCommand wraps raw bytes with a given command or with the
 * get-parameters default.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import com.fenvinor.applibs.common.util.DateHelper;
import com.fenvinor.applibs.entity.model.CardSyncModel;

import java.nio.ByteBuffer;
import java.util.Calendar;

///:处理设置数据,接口模块
///:工厂模式处理
public abstract class Operate
{
    public static Operate create(final Calendar calendar)
    {
        return new Operate() {
            @Override
            public Packet getPacket() {
                // Read when getPacket runs, from the captured Calendar, so later changes to that
                // object are reflected. The seconds value is cast to a 32-bit int.
                final long seconds = DateHelper.getLocalMillTime(calendar) / 1000;
                // A length byte, 4-byte seconds, a flag byte and two zero ints fill all 14 bytes,
                // in ByteBuffer's default big-endian order.
                ByteBuffer buffer = ByteBuffer.allocate(14);
                byte payloadLength = 14;
                buffer.put(payloadLength);
                buffer.putInt((int) seconds);
                byte dstFlag = 0;
                buffer.put(dstFlag);
                buffer.putInt(0);
                buffer.putInt(0);
                return new Packet(Command.SET_TIME, buffer);
            }
        };
    }

    ///:通用命令的设置
    public static Operate createCommand(final Command cmd, final byte[] data, final int size) {
        return new Operate() {
            @Override
            public Packet getPacket() {
                // A data array longer than size throws BufferOverflowException; a shorter one
                // leaves zero bytes at the end.
                ByteBuffer buffer = ByteBuffer.allocate(size);
                for(byte datum: data) buffer.put(datum);
                return new Packet(cmd, buffer);
            }
        };
    }

    public static Operate createCommand(final byte[] data, final int size) {
        return createCommand(Command.GET_PARAMETERS, data, size);
    }

    ///:解析从控制卡返回的相关信息
    public static CardSyncModel parseReplyModel(Reply reply)
    {
        // Only GET_PARAMETERS and GET_SCREEN_PARAMETER yield a model; SET_TIME_SWITCH and every
        // other command return null.
        Command mcmd = reply.getCommand();
        if (mcmd == Command.SET_TIME_SWITCH) {
            return null;
        }else if(mcmd == Command.GET_PARAMETERS)
        {
            return reply.getReplyMessage(reply.getMessage());
        }else if(Command.GET_SCREEN_PARAMETER == mcmd)
        {
            return reply.getReplyScreenMessage(reply.getMessage());
        }
        return null;
    }

    public abstract Packet getPacket();
}
