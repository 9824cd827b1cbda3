// Stand-in for the app's REST API, socket.io server and reverse geocoder, for local runs and tests.
// In-memory data, loaded at start from data.json beside this file. Listens on 127.0.0.1 only.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const db = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const tokens = new Map(); // token -> user id
const resetCodes = new Map(); // phone -> last issued code
const ratings = [];
let nextOrderId = db.orders.reduce((m, o) => Math.max(m, o.id), 0) + 1;
const STATUSES = ['new', 'accepted', 'waiting', 'ontheway', 'canceled', 'finished'];
const ORDER_KEYS = ['id', 'client', 'client_phone', 'driver', 'tariff', 'status', 'address_start',
  'address_start_name', 'address_finished', 'address_finished_name', 'address_stop',
  'address_stop_name', 'fixed_price', 'description', 'city'];
const MEDIA = path.join(__dirname, 'media');

class HttpError extends Error {
  constructor(status, detail) { super(detail); this.status = status; }
}
const fail = (status, detail) => { throw new HttpError(status, detail); };

// '' or null -> null, undefined stays undefined, else an integer or a 400
function toInt(v, name) {
  if (v === undefined) return undefined;
  if (v === null || v === '') return null;
  const n = Number(v);
  if (!Number.isInteger(n)) fail(400, name + ' must be an integer');
  return n;
}
const byId = (list, id) => list.find((x) => x.id === id);
// '+' in a form or query string decodes to a space: accept " 996..." for "+996..."
const userByPhone = (p) => p == null ? undefined
  : db.users.find((u) => u.phone === String(p) || u.phone === '+' + String(p).trim());
const newToken = (user) => { const t = crypto.randomBytes(20).toString('hex'); tokens.set(t, user.id); return t; };

function userOut(u) {
  const votes = u.votes || [];
  const avg = votes.length ? votes.reduce((a, b) => a + b, 0) / votes.length : 0;
  return { id: u.id, phone: u.phone, first_name: u.first_name, last_name: u.last_name, role: u.role,
    online_status: u.online_status, cur_position: u.cur_position, city: u.city, is_active: u.is_active,
    rating: { avg_rating: avg }, car: u.car };
}
const plain = (o) => Object.fromEntries(ORDER_KEYS.map((k) => [k, o[k]]));
function info(o) {
  const d = o.driver == null ? null : byId(db.users, o.driver);
  return { ...plain(o), driver: d ? userOut(d) : null, tariff: byId(db.tariffs, o.tariff) || null };
}

function listOrders(q, shape) {
  let list = db.orders.slice();
  const client = toInt(q.get('client') ?? undefined, 'client');
  if (client != null) list = list.filter((o) => o.client === client);
  if (q.get('status')) list = list.filter((o) => o.status === q.get('status'));
  const desc = q.get('ordering') === '-id';
  list.sort((a, b) => desc ? b.id - a.id : a.id - b.id);
  const offset = toInt(q.get('offset') || undefined, 'offset') || 0;
  const limit = toInt(q.get('limit') || undefined, 'limit');
  return list.slice(offset, limit == null ? undefined : offset + limit).map(shape);
}

function createOrder(b) {
  const client = byId(db.users, toInt(b.client, 'client'));
  const tariff = byId(db.tariffs, toInt(b.tariff, 'tariff'));
  if (!client) fail(400, 'client: no such user');
  if (!tariff) fail(400, 'tariff: no such tariff');
  const status = b.status == null || b.status === '' ? 'new' : String(b.status);
  if (!STATUSES.includes(status)) fail(400, 'status: unknown value');
  const o = {};
  for (const k of ORDER_KEYS) o[k] = b[k] === undefined ? null : b[k];
  Object.assign(o, { id: nextOrderId++, client: client.id, tariff: tariff.id, status,
    driver: setDriver(b.driver), city: toInt(o.city, 'city') ?? null,
    fixed_price: o.fixed_price == null || o.fixed_price === '' ? 0 : Number(o.fixed_price) });
  if (Number.isNaN(o.fixed_price)) fail(400, 'fixed_price must be a number');
  db.orders.push(o);
  return o;
}
function setDriver(v) {
  const id = toInt(v, 'driver');
  if (!id) return null; // missing, '', null or 0: none
  if (!byId(db.users, id)) fail(400, 'driver: no such user');
  return id;
}

function patchOrder(o, b) {
  if (b.status !== undefined) {
    if (!STATUSES.includes(String(b.status))) fail(400, 'status: unknown value');
    o.status = String(b.status);
  }
  if (b.driver !== undefined) o.driver = setDriver(b.driver);
  if (b.fixed_price !== undefined) o.fixed_price = Number(b.fixed_price) || 0;
  io.emit(o.status === 'finished' ? 'order_finished' : 'order_edited', { order: plain(o) });
  return info(o);
}

function addVote(b) {
  const o = byId(db.orders, toInt(b.order, 'order'));
  if (!o) fail(400, 'order: no such order');
  if (ratings.some((r) => r.order === o.id)) fail(400, 'order: already rated');
  const votes = Number(b.votes);
  if (!Number.isInteger(votes) || votes < 1 || votes > 5) fail(400, 'votes must be 1..5');
  const driver = byId(db.users, toInt(b.driver, 'driver') ?? o.driver);
  if (!driver) fail(400, 'driver: no such user');
  const r = { id: ratings.length + 1, description: b.description ?? null, votes, driver: driver.id,
    order: o.id, client: toInt(b.client, 'client') ?? o.client };
  ratings.push(r);
  (driver.votes = driver.votes || []).push(votes);
  return r;
}

function geocode(q) {
  const lat = Number(q.get('lat')), lon = Number(q.get('lon'));
  if (!q.get('lat') || !q.get('lon') || Number.isNaN(lat) || Number.isNaN(lon)) return { error: 'Unable to geocode' };
  let best = null, bestKm = 5;
  for (const p of db.places) {
    const km = Math.hypot(p.lat - lat, (p.lon - lon) * Math.cos(lat * Math.PI / 180)) * 111.2;
    if (km <= bestKm) { best = p; bestKm = km; }
  }
  if (!best) return { error: 'Unable to geocode' };
  return { lat: String(best.lat), lon: String(best.lon),
    display_name: Object.values(best.address).join(', '), address: best.address };
}

function resetPassword(method, q) {
  const u = userByPhone(q.get('phone'));
  if (method === 'GET') {
    if (!u) fail(404, 'Not found.');
    const code = String(crypto.randomInt(0, 10000)).padStart(4, '0');
    resetCodes.set(u.phone, code);
    console.log(`SMS to ${u.phone}: code ${code}`);
    return [200, {}];
  }
  const code = q.get('activation_code');
  if (!u || !code || resetCodes.get(u.phone) !== code || !q.get('password')) fail(400, 'Wrong code.');
  u.password = q.get('password');
  resetCodes.delete(u.phone);
  return [200, {}];
}

// returns [status, body]; body null means already answered
function route(req, url, body) {
  const m = req.method, p = url.pathname, q = url.searchParams;
  let g;
  if (m === 'GET' && p === '/geocoder/reverse') return [200, geocode(q)];
  if (m === 'GET' && (g = p.match(/^\/media\/([\w-][\w.-]*)$/))) {
    const file = path.join(MEDIA, g[1]);
    if (!fs.existsSync(file) || !fs.statSync(file).isFile()) fail(404, 'Not found.');
    return [200, fs.readFileSync(file), 'image/png'];
  }
  if (!p.startsWith('/api/v1/')) fail(404, 'Not found.');
  const r = p.slice(7); // keeps the leading '/'
  if (m === 'POST' && r === '/login/') {
    const u = userByPhone(body.phone);
    if (!u) fail(400, 'Wrong phone or password.');
    if (!u.is_active) fail(403, 'User is not active.'); // checked first: a user not yet active has no password
    if (u.password == null || u.password !== String(body.password ?? '')) fail(400, 'Wrong phone or password.');
    return [200, { ...userOut(u), token: newToken(u) }];
  }
  if (m === 'POST' && r === '/activate/') {
    const u = userByPhone(body.phone);
    if (!u || u.is_active || !body.password || String(body.activation_code) !== u.activation_code) fail(400, 'Cannot activate.');
    Object.assign(u, { is_active: true, password: String(body.password), activation_code: null });
    return [200, { ...userOut(u), token: newToken(u) }];
  }
  if (r === '/reset_password/' && (m === 'GET' || m === 'PUT')) return resetPassword(m, m === 'GET' ? q : new URLSearchParams(body));
  if (m === 'GET' && r === '/city/') return [200, db.cities];
  if (m === 'GET' && r === '/tariffs/') return [200, db.tariffs];

  const isAuthed = /^\/(logout|orders|info_orders|users|rating)\//.test(r);
  if (!isAuthed) fail(404, 'Not found.');
  const auth = (req.headers.authorization || '').match(/^Token\s+(\S+)$/);
  if (!auth) fail(401, 'Authentication credentials were not provided.');
  if (!tokens.has(auth[1])) fail(401, 'Invalid token.');

  if (m === 'POST' && r === '/logout/') { tokens.delete(auth[1]); return [200, {}]; }
  if (m === 'GET' && (g = r.match(/^\/users\/(\d+)\/$/))) {
    const u = byId(db.users, Number(g[1]));
    if (!u) fail(404, 'Not found.');
    return [200, userOut(u)];
  }
  if (m === 'GET' && r === '/orders/') return [200, listOrders(q, plain)];
  if (m === 'GET' && r === '/info_orders/') return [200, listOrders(q, info)];
  if (m === 'POST' && r === '/orders/') return [201, plain(createOrder(body))];
  if ((g = r.match(/^\/(orders|info_orders)\/(\d+)\/$/))) {
    const o = byId(db.orders, Number(g[2]));
    if (m === 'GET' && g[1] === 'info_orders') { if (!o) fail(404, 'Not found.'); return [200, info(o)]; }
    if (m === 'PATCH' && g[1] === 'orders') { if (!o) fail(404, 'Not found.'); return [200, patchOrder(o, body)]; }
  }
  if (m === 'POST' && r === '/rating/addvotes/') return [201, addVote(body)];
  fail(404, 'Not found.');
}

function parseBody(req, raw) {
  const type = req.headers['content-type'] || '';
  const form = () => Object.fromEntries(new URLSearchParams(raw));
  if (!raw.trim()) return {};
  if (type.includes('x-www-form-urlencoded')) return form();
  try {
    const v = JSON.parse(raw);
    return v && typeof v === 'object' && !Array.isArray(v) ? v : {};
  } catch (e) {
    if (type.includes('json')) fail(400, 'JSON parse error.');
    return form();
  }
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    let status, body, type = 'application/json';
    try {
      const url = new URL(req.url, 'http://127.0.0.1');
      [status, body, type = type] = route(req, url, parseBody(req, Buffer.concat(chunks).toString('utf8')));
    } catch (e) {
      if (!(e instanceof HttpError)) console.error(e);
      status = e.status || 500;
      body = { detail: e.status ? e.message : 'Server error.' };
    }
    const data = Buffer.isBuffer(body) ? body : Buffer.from(JSON.stringify(body));
    res.writeHead(status, { 'Content-Type': type === 'application/json' ? type + '; charset=utf-8' : type,
      'Content-Length': data.length });
    res.end(data);
    console.log(`${req.method} ${req.url} ${status}`);
  });
});
const io = new Server(server);
io.on('connection', (socket) => console.log(`socket connected ${socket.id}`));

const port = Number(process.env.PORT) || 8765;
server.listen(port, '127.0.0.1', () => console.log(`listening on ${port}`));
