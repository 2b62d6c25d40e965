#!/usr/bin/env python3
"""Stand-in servers for the app, on this machine.

- Account and licence server (port 18080, the app's R.string.server_url): /wakeup/, /ping/,
  /Login/, /Register/, /ForgotPassword/<email>/, each checking the `code` key (R.string.api_key).
  Login and Register read the e-mail and password from a posted form, never from the URL.
  Accounts are stored in a JSON file (STUB_ACCOUNTS, default /tmp/everstream-accounts.json) with a
  salted hash of the password. The ping always answers the free licence (0); the operator sets its
  message and its update and close flags with /admin/ping/?code=..&message=..&updateVersion=..&close=..
- Video host (port 18081): /<path>.mp4 serves generated video bytes with their length and byte
  ranges; paths under /protected/ require a Referer header.

Run: python3 stubs/server.py
"""
import hashlib, json, os, re, secrets, threading, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

API_KEY = os.environ.get('STUB_API_KEY', 'local-test-key')
ACCOUNTS = os.environ.get('STUB_ACCOUNTS', '/tmp/everstream-accounts.json')
LICENCE_FREE = 0
VIDEO_SIZE = 256 * 1024
lock = threading.Lock()
ping_state = {'message': '', 'updateVersion': False, 'close': False}


def load_accounts():
    if os.path.exists(ACCOUNTS):
        with open(ACCOUNTS) as f:
            return json.load(f)
    return {}


def save_accounts(accounts):
    with open(ACCOUNTS, 'w') as f:
        json.dump(accounts, f)


def hashed(password, salt):
    return hashlib.sha256((salt + password).encode()).hexdigest()


class AccountHandler(BaseHTTPRequestHandler):
    def answer(self, status, body=None):
        data = json.dumps(body).encode() if body is not None else b''
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        form = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()
        self.do_GET(dict(parse_qsl(form)))

    def do_GET(self, form=None):
        form = form or {}
        path = urlsplit(self.path).path
        params = dict(parse_qsl(urlsplit(self.path).query))
        if params.get('code') != API_KEY:
            return self.answer(401, {'error': 'bad code'})
        with lock:
            accounts = load_accounts()
            if path == '/wakeup/':
                return self.answer(200, {'status': 'awake'})
            if path == '/ping/':
                data = dict(ping_state, licence=LICENCE_FREE)
                return self.answer(200, {'status': 200, 'data': data})
            if path == '/admin/ping/':
                ping_state['message'] = params.get('message', '')
                ping_state['updateVersion'] = params.get('updateVersion') == 'true'
                ping_state['close'] = params.get('close') == 'true'
                return self.answer(200, ping_state)
            email, password = form.get('email', ''), form.get('password', '')
            if path == '/Login/':
                account = accounts.get(email)
                if account and account['password'] == hashed(password, account['salt']):
                    return self.answer(200, {'userid': account['userid']})
                return self.answer(403, {'error': 'refused'})
            if path == '/Register/':
                if not email or not password or email in accounts:
                    return self.answer(403, {'error': 'refused'})
                salt = secrets.token_hex(8)
                accounts[email] = {'userid': str(uuid.uuid4()), 'salt': salt, 'password': hashed(password, salt)}
                save_accounts(accounts)
                return self.answer(200, {'userid': accounts[email]['userid']})
            match = re.fullmatch(r'/ForgotPassword/(.+)/', path)
            if match:
                return self.answer(200 if unquote(match.group(1)) in accounts else 404, {})
        self.answer(404, {'error': 'unknown'})


class VideoHandler(BaseHTTPRequestHandler):
    def do_HEAD(self):
        self.serve(False)

    def do_GET(self):
        self.serve(True)

    def serve(self, with_body):
        path = urlsplit(self.path).path
        if not path.endswith('.mp4'):
            return self.fail(404)
        if path.startswith('/protected/') and not self.headers.get('Referer'):
            return self.fail(403)
        seed = hashlib.sha256(path.encode()).digest()
        video = (seed * (VIDEO_SIZE // len(seed) + 1))[:VIDEO_SIZE]
        start, end, status = 0, VIDEO_SIZE - 1, 200
        match = re.fullmatch(r'bytes=(\d*)-(\d*)', self.headers.get('Range', ''))
        if match and (match.group(1) or match.group(2)):
            if match.group(1):
                start = int(match.group(1))
                end = min(int(match.group(2)), end) if match.group(2) else end
            else:
                start = max(VIDEO_SIZE - int(match.group(2)), 0)
            if start > end:
                return self.fail(416, {'Content-Range': 'bytes */%d' % VIDEO_SIZE})
            status = 206
        self.send_response(status)
        self.send_header('Content-Type', 'video/mp4')
        self.send_header('Accept-Ranges', 'bytes')
        self.send_header('Content-Length', str(end - start + 1))
        if status == 206:
            self.send_header('Content-Range', 'bytes %d-%d/%d' % (start, end, VIDEO_SIZE))
        self.end_headers()
        if with_body:
            self.wfile.write(video[start:end + 1])

    def fail(self, status, headers=None):
        self.send_response(status)
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        self.send_header('Content-Length', '0')
        self.end_headers()


if __name__ == '__main__':
    video_host = ThreadingHTTPServer(('localhost', 18081), VideoHandler)
    threading.Thread(target=video_host.serve_forever, daemon=True).start()
    print('account and licence server on :18080, video host on :18081', flush=True)
    ThreadingHTTPServer(('localhost', 18080), AccountHandler).serve_forever()
