#!/usr/bin/env python3
"""Stand-in server for what the app reaches over the network and can't reach here: video pages,
their media files, and the app's own endpoints (routes added below). It serves on this machine only.

  python3 stubs/server/server.py [PORT]        (default 8000)

  /page/NAME      the HTML pages of stubs/server/pages (video.html names a video, audio.html an audio
                  file, og.html an og:video, nomedia.html nothing)
  /media/NAME     the media files: tone.wav is a real two-second tone; any other NAME.mp4 / .mp3 is a
                  stream of bytes of that type, as long as the query's size (default 300000) and given
                  slowly when the query has slow=1, so that a download can be watched, paused and resumed;
                  thumb.png is a picture. Range requests are answered.
  /update         the app's update check (run the app with -Dupdate.url=http://127.0.0.1:8000/update?version=N)
  /api/v1/feedback/upload   the app's feedback upload, signature checked
                  (run the app with -Dfeedback.url=http://127.0.0.1:8000/api/v1/feedback/upload)
"""
import hashlib
import hmac
import http.server
import math
import os
import socketserver
import struct
import sys
import time
import urllib.parse
import zlib

FEEDBACK_SECRET = b"feedback-sign-key"
HERE = os.path.dirname(os.path.abspath(__file__))
TYPES = {".mp4": "video/mp4", ".mp3": "audio/mpeg", ".wav": "audio/wav", ".png": "image/png",
         ".m4a": "audio/mp4", ".webm": "video/webm", ".apk": "application/vnd.android.package-archive"}


def tone(seconds=2, rate=8000):
    samples = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / rate)))
                       for i in range(seconds * rate))
    return (b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt " +
            struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16) + b"data" +
            struct.pack("<I", len(samples)) + samples)


def png(w=64, h=36, rgb=(0x30, 0x60, 0xC0)):
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) +
            chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def page(handler, name, query):
    path = os.path.join(HERE, "pages", os.path.basename(name.rstrip("/")))
    if not os.path.isfile(path):
        return handler.send_error(404)
    with open(path, "rb") as f:
        handler.send_body(f.read(), "text/html; charset=utf-8")


def media(handler, name, query):
    ext = os.path.splitext(name)[1].lower()
    if name == "tone.wav":
        data = tone()
    elif name == "thumb.png":
        data = png()
    elif ext in TYPES:
        size = int(query.get("size", ["300000"])[0])
        data = bytes((i * 7 + len(name)) & 0xFF for i in range(size))
    else:
        return handler.send_error(404)
    handler.send_body(data, TYPES[ext], slow="slow" in query)


def update(handler, name, query):
    """Update check of core.common.feature.update.UpdateChecker: the app GETs the URL of its
    setting (system property update.url) as is, e.g. /update?version=5, and reads the JSON
    {"versionCode": int, "versionName": str, "url": str}; a versionCode above the installed one
    means an update. This stand-in answers with the version given in the query (default 1);
    empty=1 answers an empty body, status=N answers that HTTP status."""
    if "status" in query:
        return handler.send_error(int(query["status"][0]))
    code = int(query.get("version", ["1"])[0])
    body = b"" if "empty" in query else (
        '{"versionCode": %d, "versionName": "%d.0", "url": "http://127.0.0.1/app.apk"}' % (code, code)).encode()
    handler.send_body(body, "application/json")


def feedback(handler, name, query):
    """Feedback upload of com.ralsadex.settings.feedback.FeedbackSubmitter: a GET to the URL of its
    setting (system property feedback.url), e.g. /api/v1/feedback/upload, with no body; the fields
    are headers, each value percent-encoded UTF-8: description, contact (both only when not empty),
    pkg, type ("0"), apkVN, apkVC, osVC, model, and sign = lowercase hex of HMAC-SHA256 keyed with
    FEEDBACK_SECRET (app.lib.settings.util.SignUtils) over the decoded description, contact, pkg,
    type and apkVC joined in that order without a separator, absent ones left out. Answers
    {"code":"0"} when the sign matches and a description is given, else {"code":"1","msg":"bad sign"}
    or {"code":"2","msg":"empty description"}; the app only reads "code"."""
    field = lambda k: urllib.parse.unquote(handler.headers.get(k) or "")
    signed = [field(k) for k in ("description", "contact", "pkg", "type", "apkVC")
              if k not in ("description", "contact") or field(k)]
    sign = hmac.new(FEEDBACK_SECRET, "".join(signed).encode("utf-8"), hashlib.sha256).hexdigest()
    if not hmac.compare_digest(sign, handler.headers.get("sign") or ""):
        body = '{"code":"1","msg":"bad sign"}'
    elif not field("description"):
        body = '{"code":"2","msg":"empty description"}'
    else:
        body = '{"code":"0"}'
    handler.send_body(body.encode(), "application/json")


# path prefix -> function(handler, rest of the path, parsed query)
ROUTES = {
    "/page/": page,
    "/media/": media,
    "/update": update,
    "/api/v1/feedback/upload": feedback,
}


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send_body(self, data, content_type, slow=False):
        start, status = 0, 200
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes=") and rng[6:].split("-")[0].isdigit():
            start, status = int(rng[6:].split("-")[0]), 206
        body = data[start:]
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Accept-Ranges", "bytes")
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, len(data) - 1, len(data)))
        self.end_headers()
        if self.command == "HEAD":
            return
        step = 16384 if slow else len(body) or 1
        for i in range(0, len(body), step):
            self.wfile.write(body[i:i + step])
            if slow:
                time.sleep(0.2)

    def dispatch(self):
        url = urllib.parse.urlsplit(self.path)
        for prefix, route in ROUTES.items():
            if url.path.startswith(prefix) or url.path == prefix.rstrip("/"):
                return route(self, url.path[len(prefix):], urllib.parse.parse_qs(url.query))
        self.send_error(404)

    do_GET = do_HEAD = do_POST = dispatch


class Server(socketserver.ThreadingMixIn, http.server.HTTPServer):
    daemon_threads = True
    allow_reuse_address = True


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
    print("serving on http://127.0.0.1:%d/" % port, flush=True)
    Server(("127.0.0.1", port), Handler).serve_forever()
