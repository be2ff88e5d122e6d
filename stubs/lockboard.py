#!/usr/bin/env python3
# Stand-in for the station's serial lock board (6 electromagnetic box locks, 1200 8N1), as
# ru.solnovex.spo.services.ComPortLocksCommunicator speaks to it. A pseudo-terminal whose slave is linked at
# LOCK_LINK (default /dev/ttyACM0 = settings.locks_port default; /dev/ttyACM* is listed by jssc's SerialPortList).
#   host FF FF FF FF 9A B1     (query)        -> 9B B1 00 00 + state frame
#   host FF FF FF FF 9A B8 01  (auto-notify)  -> 9B B8
#   host 88 ID 01 N N          (open lock N)  -> lock N opens, state frame
#   state frame (also sent on every change): 89 ID D1 D2 ON; 2 bits a lock (00 closed, 01 open), D1 locks 0-3, D2 4-5
# Doors are closed by hand: write "close N", "open N", "offline" or "online" lines into the FIFO LOCK_CTL
# (default /tmp/lockboard.ctl), e.g. echo "close 2" > /tmp/lockboard.ctl
import os, pty, select, signal, sys, time, tty

LINK = os.environ.get("LOCK_LINK", "/dev/ttyACM0")
CTL = os.environ.get("LOCK_CTL", "/tmp/lockboard.ctl")
ID = int(os.environ.get("LOCK_ID", "1"))
QUERY, NOTIFY = bytes([255, 255, 255, 255, 0x9A, 0xB1]), bytes([255, 255, 255, 255, 0x9A, 0xB8, 1])

master, slave = pty.openpty()
tty.setraw(slave)
for p in (LINK, CTL):
    if os.path.lexists(p):
        os.remove(p)
os.symlink(os.ttyname(slave), LINK)
os.mkfifo(CTL)
ctl = os.open(CTL, os.O_RDONLY | os.O_NONBLOCK)
keep = os.open(CTL, os.O_WRONLY)  # keeps the FIFO open between writers
opened, online, last = [False] * 6, True, 0.0
signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))


def send(data):
    global last
    time.sleep(max(0.0, last + 0.1 - time.time()))  # own write: the station drops glued answers
    os.write(master, data)
    last = time.time()


def frame():
    bits = [1 if o else 0 for o in opened]
    d1 = bits[0] | bits[1] << 2 | bits[2] << 4 | bits[3] << 6
    return bytes([0x89, ID, d1, bits[4] | bits[5] << 2, 1 if online else 0])


def log(msg):
    print("lockboard:", msg, "| open:", [i for i in range(6) if opened[i]], "online:", online, flush=True)


log("%s -> %s, control %s" % (LINK, os.ttyname(slave), CTL))
buf, ctlbuf = b"", b""
try:
    while True:
        ready = select.select([master, ctl], [], [])[0]
        if ctl in ready:
            ctlbuf += os.read(ctl, 1024)
            while b"\n" in ctlbuf:
                line, ctlbuf = ctlbuf.split(b"\n", 1)
                words = line.decode().split()
                if len(words) == 2 and words[0] in ("open", "close") and 0 <= int(words[1]) < 6:
                    opened[int(words[1])] = words[0] == "open"
                elif words in (["offline"], ["online"]):
                    online = words[0] == "online"
                else:
                    continue
                log(line.decode())
                send(frame())
        if master in ready:
            buf += os.read(master, 1024)
            while buf:
                if buf.startswith(QUERY):
                    buf = buf[len(QUERY):]
                    send(bytes([0x9B, 0xB1, 0, 0]) + frame())
                elif buf.startswith(NOTIFY):
                    buf = buf[len(NOTIFY):]
                    send(bytes([0x9B, 0xB8]))
                elif buf[0] == 0x88 and len(buf) >= 5:
                    n, buf = buf[3], buf[5:]
                    if n < 6:
                        opened[n] = True
                        log("open %d" % n)
                    send(frame())
                elif (QUERY.startswith(buf) or NOTIFY.startswith(buf)) or (buf[0] == 0x88 and len(buf) < 5):
                    break  # wait for the rest of the command
                else:
                    buf = buf[1:]
except KeyboardInterrupt:
    pass
finally:
    for p in (LINK, CTL):
        if os.path.lexists(p):
            os.remove(p)
