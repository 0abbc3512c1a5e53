/*
 * Stand-in for the speech server at the address the car unit's VoiceTool sets
 * (http://vse.baidu.com/echo.fcgi, which stubs/hosts points at this machine): the same server as
 * VseEchoFcgi.
 */
package host;

public class VseBaiduComEchoFcgi extends VseEchoFcgi {
}
