# Stand-in for the RTSP IP camera of the env-shots (settings.envControlRtspUrl): serves a live H.264 test picture
# at rtsp://127.0.0.1:PORT/cam (RTP over UDP or TCP, as `ffmpeg -rtsp_transport tcp` asks) with Debian's
# gst-rtsp-server. Needs: gir1.2-gst-rtsp-server-1.0 gstreamer1.0-plugins-base gstreamer1.0-plugins-good
# gstreamer1.0-plugins-ugly python3-gi. Run: /usr/bin/python3 stubs/rtsp_camera.py [PORT] (default 8554).
import sys

import gi

gi.require_version('Gst', '1.0')
gi.require_version('GstRtspServer', '1.0')
from gi.repository import GLib, Gst, GstRtspServer

Gst.init(None)
server = GstRtspServer.RTSPServer()
server.set_address('127.0.0.1')
server.set_service(sys.argv[1] if len(sys.argv) > 1 else '8554')
factory = GstRtspServer.RTSPMediaFactory()
factory.set_shared(True)
factory.set_launch('( videotestsrc is-live=true ! video/x-raw,width=320,height=240,framerate=10/1'
                   ' ! x264enc tune=zerolatency key-int-max=10 ! rtph264pay name=pay0 pt=96 )')
server.get_mount_points().add_factory('/cam', factory)
if server.attach(None) == 0:
    sys.exit('RTSP port busy')
print('rtsp://127.0.0.1:%s/cam' % server.get_service(), flush=True)
GLib.MainLoop().run()
