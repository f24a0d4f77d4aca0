#!/usr/bin/env python3
"""Stand-in for the FPTS report API that the uploaders post logs to.

It serves this machine only: python3 stubs/report_api.py --dir FOLDER [--port N] listens on
127.0.0.1 (port 0 picks a free one) and prints the upload address on its first line. A multipart
POST to /fpp_contract/device_test_report with access_token, uuid, model and the raw_report file is
stored as FOLDER/<uuid>_<file name> and answered with one JSON line naming what was stored; a
request that lacks one of them gets 400 with a one-line JSON error.
"""
import argparse
import email.parser
import email.policy
import json
import os
from http.server import BaseHTTPRequestHandler, HTTPServer

REPORT_PATH = "/fpp_contract/device_test_report"
REQUIRED_FIELDS = ["access_token", "uuid", "model", "raw_report"]


def read_form(content_type, body):
    """Returns the form's parts by field name, each as (file name or None, bytes)."""
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
    form = {}
    if message.is_multipart():
        for part in message.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if name:
                form[name] = (part.get_filename(), part.get_payload(decode=True))
    return form


class ReportHandler(BaseHTTPRequestHandler):
    def reply(self, status, answer):
        data = (json.dumps(answer) + "\n").encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path.split("?")[0] != REPORT_PATH:
            self.reply(404, {"error": "unknown path " + self.path})
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        form = read_form(self.headers.get("Content-Type", ""), body)
        missing = [field for field in REQUIRED_FIELDS if not form.get(field, (None, b""))[1]]
        if missing:
            self.reply(400, {"error": "missing " + ", ".join(missing)})
            return
        uuid = form["uuid"][1].decode()
        model = form["model"][1].decode()
        file_name, report = form["raw_report"]
        stored = "%s_%s" % (os.path.basename(uuid), os.path.basename(file_name or "raw_report.txt"))
        with open(os.path.join(self.server.folder, stored), "wb") as f:
            f.write(report)
        self.reply(200, {"uuid": uuid, "model": model, "size": len(report), "file": stored})


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the FPTS report API")
    parser.add_argument("--dir", required=True, help="folder that receives the reports")
    parser.add_argument("--port", type=int, default=8080)
    args = parser.parse_args()
    os.makedirs(args.dir, exist_ok=True)
    server = HTTPServer(("127.0.0.1", args.port), ReportHandler)
    server.folder = args.dir
    print("http://127.0.0.1:%d%s" % (server.server_port, REPORT_PATH), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
