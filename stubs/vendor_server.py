#!/usr/bin/env python3
"""Stand-in for the vendor's upgrade and statistics servers (not the vendor's code).

Listens on 127.0.0.1 only, at the port the app's settings name (update_url, stat_url):
  /upgrade?ver=V  answers the JSON UpgradeCheckThread reads: upgrade 0 (V is the latest or
                  newer), 1 (older than the latest) or 2 (older than the oldest still allowed),
                  with the download URL, the tip and the latest version
  /app.apk        serves the file to download (--apk)
  /stat/...       logs each statistics report and answers 204
"""
import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


def version(text):
    return tuple(int(part) for part in text.split(".") if part.isdigit())


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body=b"", kind="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        args = self.server.args
        if url.path == "/upgrade":
            current = version(parse_qs(url.query).get("ver", ["0"])[0])
            upgrade = 2 if current < version(args.oldest) else 1 if current < version(args.latest) else 0
            port = self.server.server_address[1]
            data = {"upgrade": upgrade, "updateurl": "http://127.0.0.1:%d/app.apk" % port,
                    "updatetip": args.tip, "latestver": args.latest}
            self.answer(200, json.dumps({"data": data}).encode("utf-8"))
        elif url.path == "/app.apk" and os.path.isfile(args.apk):
            with open(args.apk, "rb") as f:
                self.answer(200, f.read(), "application/vnd.android.package-archive")
        elif url.path.startswith("/stat/"):
            print("statistics:", url.path, parse_qs(url.query), flush=True)
            self.answer(204)
        else:
            self.answer(404)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--latest", default="1.0.0", help="the latest version")
    parser.add_argument("--oldest", default="1.0.0", help="the oldest version still allowed")
    parser.add_argument("--tip", default="", help="the upgrade tip")
    parser.add_argument("--apk", default="target/videodaemon.ap_", help="the file /app.apk serves")
    parser.add_argument("--port", type=int, default=15380)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.args = args
    print("vendor stand-in on 127.0.0.1:%d, latest %s, oldest %s" % (server.server_address[1], server.args.latest, server.args.oldest), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
