# Stand-in for Qiniu storage: form upload and delete of DIR/bucket/key. Usage: PORT DIR (PORT 0: any)
import base64, json, pathlib, re, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def b64(s):
    return base64.urlsafe_b64decode(s + '=' * (-len(s) % 4)).decode()


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path.startswith('/delete/'):
            path = pathlib.Path(sys.argv[2], *b64(self.path[8:]).split(':', 1))
            if not path.is_file():
                return self.reply(612, {'error': 'no such file or directory'})
            path.unlink()
            return self.reply(200, {})
        fields = {}
        body = self.rfile.read(int(self.headers['Content-Length']))
        for part in body.split(b'--' + self.headers['Content-Type'].split('boundary=')[1].encode())[1:-1]:
            head, _, value = part.partition(b'\r\n\r\n')
            fields[re.search(rb'name="(\w+)"', head)[1]] = value[:-2]
        bucket = json.loads(b64(fields[b'token'].decode().split(':')[2]))['scope'].split(':')[0]
        key = fields[b'key'].decode()
        path = pathlib.Path(sys.argv[2], bucket, key)
        path.parent.mkdir(parents=True, exist_ok=True)
        path.write_bytes(fields[b'file'])
        self.reply(200, {'key': key})

    def reply(self, code, data):
        self.send_response(code)
        self.send_header('X-Reqid', 'stub')
        self.send_header('Content-Type', 'application/json')
        self.end_headers()
        self.wfile.write(json.dumps(data).encode())


server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print('listening on', server.server_port, flush=True)
server.serve_forever()
