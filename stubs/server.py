#!/usr/bin/env python3
"""Stand-in for the app's backend (the central) and for the Evolution API WhatsApp gateway.

Run: python3 stubs/server.py PORT   (standard library only, state in memory, one printed line per action)
Central: api/auth/register|login|me, api/plans, api/asaas/subscribe|subscription-status,
api/sos, api/notifications/app, api/notifications/{id}/read, api/updates/latest and its download.
Asaas billing is a stand-in that answers unpaid: a subscription stays PENDING and the user's plan
stays as it was. Its QR image is a pattern drawn from the payload's hash, not a real QR code.
Gateway: POST message/sendText/{instance} with header apikey; each text is recorded and printed.
RELEASE_VERSION_CODE (default 2) sets the version code of the one release kept here.
"""
import base64, datetime, hashlib, json, os, re, secrets, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

EVOLUTION_API_KEY = os.environ.get("EVOLUTION_API_KEY", "seguranca-pessoal-evolution-key")
PLANS = [
    {"id": "plan-free", "code": "FREE", "name": "Gratuito", "description": "Alertas SOS para um contato",
     "priceMonthly": 0.0, "maxEmergencyContacts": 1},
    {"id": "plan-pro", "code": "PRO", "name": "Pro", "description": "Alertas por WhatsApp e central 24h",
     "priceMonthly": 19.9, "maxEmergencyContacts": 5, "badge": "Mais popular"},
    {"id": "plan-family", "code": "FAMILY", "name": "Família", "description": "Proteção para toda a família",
     "priceMonthly": 39.9, "maxEmergencyContacts": 15},
]
NOTICES = [
    {"id": "n1", "title": "Bem-vindo", "message": "Cadastre seus contatos de emergência.", "senderName": "Central",
     "createdAt": "2026-12-01T09:00:00Z"},
    {"id": "n2", "title": "Dica de segurança", "message": "Mantenha o GPS ligado ao sair à noite.",
     "priority": "HIGH", "senderName": "Central", "createdAt": "2026-12-10T18:30:00Z"},
    {"id": "n3", "title": "Manutenção", "message": "A central terá manutenção no domingo às 3h.",
     "senderName": "Suporte", "createdAt": "2026-12-15T12:00:00Z"},
]
RELEASE_CODE = int(os.environ.get("RELEASE_VERSION_CODE", "2"))
RELEASE_FILE = f"app-release-{RELEASE_CODE}.apk"
RELEASE_BYTES = hashlib.sha256(b"release").digest() * 8192  # 256 KiB

lock = threading.Lock()
users, tokens, read, subscriptions, sos_records, texts = {}, {}, set(), {}, [], []


def log(*parts):
    print(*parts, flush=True)


def png(payload):
    """A 25x25 black and white PNG drawn from the payload's hash bits, scaled 8x."""
    bits = "".join(f"{b:08b}" for b in hashlib.sha512(payload.encode()).digest() * 2)
    rows = []
    for y in range(200):
        row = bytes(0 if bits[(y // 8) * 25 + x // 8] == "1" else 255 for x in range(200))
        rows.append(b"\0" + row)
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 200, 200, 8, 0, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))


def public_user(u):
    return {k: u[k] for k in ("id", "name", "email", "phone", "plan")}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, code, body, content_type="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        try:
            return json.loads(self.rfile.read(n) or b"{}")
        except ValueError:
            return {}

    def user(self):
        token = (self.headers.get("Authorization") or "").removeprefix("Bearer ").strip()
        return users.get(tokens.get(token))

    def base(self):
        return f"http://{self.headers.get('Host')}"

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        with lock:
            if url.path == "/api/auth/me":
                u = self.user()
                return self.reply(200, {"success": True, "user": public_user(u)}) if u else \
                    self.reply(401, {"success": False, "error": "Token inválido."})
            if url.path == "/api/plans":
                return self.reply(200, {"success": True, "data": PLANS})
            if url.path == "/api/asaas/subscription-status":
                u = self.user()
                if not u:
                    return self.reply(401, {"success": False, "error": "Token inválido."})
                plan = next((p for p in PLANS if p["name"] == u["plan"]), None)
                sub = subscriptions.get(u["id"])
                return self.reply(200, {"success": True, "data": {
                    "userStatus": "PENDING_PAYMENT" if sub else "ACTIVE", "plan": plan, "activeSubscription": sub}})
            if url.path == "/api/notifications/app":
                uid = q.get("userId", "")
                data = [dict(n, isRead=(uid, n["id"]) in read) for n in NOTICES]
                log(f"NOTIFICATIONS user={uid} unread={sum(not n['isRead'] for n in data)}")
                return self.reply(200, {"success": True, "unreadCount": sum(not n["isRead"] for n in data), "data": data})
            if url.path == "/api/updates/latest":
                code = int(q.get("versionCode", "0"))
                release = {"id": f"release-{RELEASE_CODE}", "versionName": f"1.{RELEASE_CODE - 1}.0",
                           "versionCode": RELEASE_CODE, "changelog": "Correções e melhorias de desempenho.",
                           "downloadUrl": f"{self.base()}/downloads/{RELEASE_FILE}", "fileName": RELEASE_FILE,
                           "fileSizeBytes": len(RELEASE_BYTES),
                           "fileSizeFormatted": f"{len(RELEASE_BYTES) / 1048576:.2f} MB"}
                available = RELEASE_CODE > code
                log(f"UPDATE CHECK installed={code} latest={RELEASE_CODE} available={available}")
                return self.reply(200, {"success": True, "updateAvailable": available, "data": release if available else None})
            if url.path == f"/downloads/{RELEASE_FILE}":
                log(f"DOWNLOAD {RELEASE_FILE} bytes={len(RELEASE_BYTES)}")
                return self.reply(200, RELEASE_BYTES, "application/vnd.android.package-archive")
            m = re.fullmatch(r"/invoices/([\w-]+)", url.path)
            sub = next((s for s in subscriptions.values() if m and s["asaasPaymentId"] == m.group(1)), None)
            if sub:
                return self.reply(200, f"<h1>Fatura {sub['asaasPaymentId']}</h1><p>R$ {sub['amount']:.2f} - "
                                       f"{sub['status']} - vence {sub['dueDate']}</p>".encode(), "text/html; charset=utf-8")
            self.reply(404, {"success": False, "error": "Não encontrado."})

    def do_POST(self):
        path, req = urlparse(self.path).path, self.body()
        with lock:
            if path == "/api/auth/register":
                missing = [f for f in ("name", "email", "password", "phone") if not str(req.get(f) or "").strip()]
                if missing:
                    return self.reply(200, {"success": False, "error": f"Campo obrigatório ausente: {', '.join(missing)}."})
                email = req["email"].strip().lower()
                if email in users:
                    return self.reply(200, {"success": False, "error": "E-mail já cadastrado."})
                u = {"id": secrets.token_hex(8), "name": req["name"], "email": email, "password": req["password"],
                     "phone": req["phone"], "affiliateCode": req.get("affiliateCode"), "plan": "Gratuito"}
                users[email] = u
                token = secrets.token_hex(16)
                tokens[token] = email
                log(f"REGISTER id={u['id']} name={u['name']} email={email} phone={u['phone']} "
                    f"affiliate={u['affiliateCode']} plan={u['plan']}")
                return self.reply(200, {"success": True, "message": "Conta criada.", "token": token, "user": public_user(u)})
            if path == "/api/auth/login":
                u = users.get(str(req.get("email") or "").strip().lower())
                if not u or u["password"] != req.get("password"):
                    log(f"LOGIN REFUSED email={req.get('email')}")
                    return self.reply(200, {"success": False, "error": "E-mail ou senha incorretos."})
                token = secrets.token_hex(16)
                tokens[token] = u["email"]
                log(f"LOGIN id={u['id']} email={u['email']}")
                return self.reply(200, {"success": True, "token": token, "user": public_user(u)})
            if path == "/api/asaas/subscribe":
                u = self.user()
                if not u:
                    return self.reply(401, {"success": False, "error": "Token inválido."})
                plan = next((p for p in PLANS if p["id"] == req.get("planId")), None)
                billing = req.get("billingType", "PIX")
                if not plan or billing not in ("PIX", "BOLETO", "CREDIT_CARD"):
                    return self.reply(200, {"success": False, "error": "Plano ou forma de pagamento inválidos."})
                pay_id = "pay_" + secrets.token_hex(6)
                payload = f"00020126PIX{pay_id}5204000053039865406{plan['priceMonthly']:.2f}5802BR6304"
                sub = {"id": secrets.token_hex(6), "asaasSubscriptionId": "sub_" + secrets.token_hex(6),
                       "asaasPaymentId": pay_id, "status": "PENDING", "amount": plan["priceMonthly"], "method": billing,
                       "dueDate": (datetime.date.today() + datetime.timedelta(days=3)).isoformat(),
                       "invoiceUrl": f"{self.base()}/invoices/{pay_id}",
                       "pixPayload": payload if billing == "PIX" else None,
                       "pixQrCode": base64.b64encode(png(payload)).decode() if billing == "PIX" else None}
                subscriptions[u["id"]] = sub
                log(f"SUBSCRIBE user={u['email']} plan={plan['name']} billing={billing} amount={plan['priceMonthly']:.2f} status=PENDING")
                return self.reply(200, {"success": True, "message": "Cobrança gerada.", "data": {
                    "subscriptionId": sub["asaasSubscriptionId"], "paymentId": pay_id, "status": "PENDING",
                    "amount": sub["amount"], "billingType": billing, "invoiceUrl": sub["invoiceUrl"],
                    "pixQrCode": sub["pixQrCode"], "pixPayload": sub["pixPayload"], "dueDate": sub["dueDate"]}})
            if path == "/api/sos":
                record = dict(req, id=secrets.token_hex(6), receivedAt=datetime.datetime.now().isoformat())
                sos_records.append(record)
                contacts = ", ".join(f"{c.get('name')} <{c.get('phone')}>" for c in req.get("contacts", []))
                log(f"SOS id={record['id']} type={req.get('type')} user={req.get('userName')} phone={req.get('userPhone')} "
                    f"lat={req.get('latitude')} lon={req.get('longitude')} contacts=[{contacts}]")
                return self.reply(200, {"success": True, "id": record["id"], "message": "SOS recebido pela central."})
            m = re.fullmatch(r"/api/notifications/([\w-]+)/read", path)
            if m:
                if m.group(1) not in {n["id"] for n in NOTICES}:
                    return self.reply(404, {"success": False, "message": "Notificação não encontrada."})
                read.add((req.get("userId") or "", m.group(1)))
                log(f"READ notification={m.group(1)} user={req.get('userId')}")
                return self.reply(200, {"success": True, "message": "Marcada como lida."})
            m = re.fullmatch(r"/message/sendText/([\w-]+)", path)
            if m:
                if self.headers.get("apikey") != EVOLUTION_API_KEY:
                    return self.reply(401, {"status": 401, "error": "Unauthorized"})
                number, text = str(req.get("number") or ""), req.get("text")
                if not number.isdigit() or not text:
                    return self.reply(400, {"status": 400, "error": "number and text are required"})
                key = {"remoteJid": f"{number}@s.whatsapp.net", "fromMe": True, "id": secrets.token_hex(8).upper()}
                texts.append({"instance": m.group(1), "number": number, "text": text})
                log(f"WHATSAPP instance={m.group(1)} number={number} text={text!r}")
                return self.reply(201, {"key": key, "message": {"conversation": text}, "status": "PENDING"})
            self.reply(404, {"success": False, "error": "Não encontrado."})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    log(f"stub central + gateway on http://127.0.0.1:{port}")
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
