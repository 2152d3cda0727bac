/*
 * Runnable that writes one log entry through its Logger owner's stream. It keeps owner.writtenSize
 * as a running byte count and hands the entry back to the owner once that count reaches the limit.
 */
package com.telnevio.core.utils;

import java.io.OutputStream;

class LogWriteTask implements Runnable
{
    final Logger owner;
    final String tag;
    final String message;
    final int mode;


    LogWriteTask( Logger logger, String tag, String message, int mode)
    {
        owner = logger;
        this.tag = tag;
        this.message = message;
        this.mode = mode;
    }



    @Override
    public void run()
    {
        OutputStream outputStream = owner.getOutputStream();
        if(outputStream != null)
            try
            {
                String line = owner.formatLog(tag, message);
                byte bytes[] = line.getBytes("utf-8");
                // 已写入字节数上限 10MB
                if(owner.writtenSize < 0xa00000L)
                {
                    outputStream.write(bytes);
                    outputStream.write("\r\n".getBytes());
                    outputStream.flush();
                    owner.writtenSize += (long)bytes.length;
                } else
                {
                    // Past the limit, the file is reset and reopened and the same entry goes back
                    // through owner.writeLog; if openLogFile fails, the entry is dropped.
                    owner.resetLogFile();
                    if(owner.openLogFile())
                        owner.writeLog(tag, message, mode);
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }


}
