package com.ixlatro.utils.android;

public class CircularStringBuffer
{
    private final String[] _buffer;
    private int _lastMessageIndex;
    private int _numberOfMessages;
    
    public CircularStringBuffer(final int bufferSize)
    {
        _buffer = new String[bufferSize];
        _lastMessageIndex = 0;
        _numberOfMessages = 0;
    }
    
    public void append(final String message)
    {
        // With a zero-length buffer this write throws, so bufferSize must be at least 1.
        _buffer[_lastMessageIndex] = message;
        _lastMessageIndex = (_lastMessageIndex + 1) % _buffer.length;
        ++_numberOfMessages;
        // The count is capped at the array length, so it never passes capacity.
        _numberOfMessages = Math.min(_numberOfMessages, _buffer.length);
    }
    
    public String getLogged()
    {
        final StringBuilder builder = new StringBuilder();
        
        if(_numberOfMessages < _buffer.length)
        {
            for(int i = 0; i < _numberOfMessages; ++i)
                builder.append(_buffer[i])
                        .append("\n");
        }
        else
        {
            // When the buffer is full, the next write slot holds the oldest message. Size 3 after
            // a,b,c,d gives [d,b,c] with index 1, so the output is b,c,d.
            int currentIndex = _lastMessageIndex;
            for(int i = 0; i < _numberOfMessages; ++i)
            {
                builder.append(_buffer[currentIndex])
                        .append("\n");
                currentIndex = (currentIndex + 1)%_buffer.length;
            }
        }
        
        return builder.toString();
    }
}
