// Stand-in for the two servers the app talks to, which can't be had here: the chat backend (REST
// api/fetch/room and api/fetch/roomchat, socket.io events join_room and message) and the Cloud
// Translation v2 endpoint, whose "translation" is the text tagged with its target language.
// Rooms and messages are kept in memory. Run: node stubs/server.js [port], 8787 when not given.
const http = require('http');
const { Server } = require('socket.io');

const rooms = new Map();
let nextId = 1;

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const query = url.searchParams;
  if (req.method === 'GET' && url.pathname === '/api/fetch/room') {
    const data = [...rooms.values()].filter((room) => room.participants.includes(query.get('userId')));
    return send(res, 200, { data });
  }
  if (req.method === 'GET' && url.pathname === '/api/fetch/roomchat') {
    const room = rooms.get(query.get('roomId'));
    return room ? send(res, 200, { data: room }) : send(res, 404, { message: 'No such room' });
  }
  if (req.method === 'POST' && url.pathname === '/language/translate/v2') {
    if (!query.get('q') || !query.get('target')) {
      return send(res, 400, { error: { code: 400, message: 'q and target are required' } });
    }
    return send(res, 200, { data: { translations: [{ translatedText: `[${query.get('target')}] ${query.get('q')}` }] } });
  }
  return send(res, 404, { message: 'Not found' });
});

const io = new Server(server);
io.on('connection', (socket) => {
  socket.on('join_room', (data, ack) => {
    const { roomId, userId, userName, roomName, roomDescription } = data || {};
    if (!roomId) return ack && ack({ status: 0, message: 'roomId is required' });
    let room = rooms.get(roomId);
    if (!room) {
      const now = new Date().toISOString();
      room = {
        id: String(nextId++), roomId, roomName, roomDescription, admin: userId, participants: [],
        activeParticipants: [], chat: [], createdAt: now, updatedAt: now, startTime: now, v: 0,
      };
      rooms.set(roomId, room);
    }
    for (const list of [room.participants, room.activeParticipants]) {
      if (userId && !list.includes(userId)) list.push(userId);
    }
    socket.join(roomId);
    if (ack) ack({ status: 1, message: `${userName || userId} joined ${room.roomName}` });
    socket.emit('connectedToRoom', { roomId, userId, userName, roomName: room.roomName });
  });

  socket.on('message', (data, ack) => {
    const { roomId, userId, userName, message, language } = data || {};
    const room = rooms.get(roomId);
    if (!room) return ack && ack({ status: 0, message: 'No such room' });
    const time = new Date().toISOString();
    room.chat.push({ language, message, userName, userId, time });
    room.updatedAt = time;
    room.v += 1;
    socket.to(roomId).emit('message', { roomId, userId, userName, message, language });
    if (ack) ack({ status: 1, message: 'Message sent' });
  });
});

const port = Number(process.argv[2] || 8787);
server.listen(port, '127.0.0.1', () => console.log(`stub server on http://127.0.0.1:${port}/`));
