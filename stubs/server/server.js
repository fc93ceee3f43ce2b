// Stand-in for Deeme's backend (its real service can't be had): the HTTP API the app's Retrofit
// interfaces call and the MQTT comment broker, on one in-memory store saved to a JSON file.
// Usage: node server.js [--http 8080] [--mqtt 1883] [--data DIR] [--seed seed.json]
// TOKEN_TTL in the environment sets how many seconds an access token lasts (3600).
import http from 'node:http'
import net from 'node:net'
import fs from 'node:fs'
import path from 'node:path'
import os from 'node:os'
import crypto from 'node:crypto'
import { parseArgs } from 'node:util'
import { Aedes } from 'aedes'
import busboy from 'busboy'

const option = { type: 'string' }
const { values: args } = parseArgs({ options: { http: option, mqtt: option, data: option, seed: option } })
const HTTP_PORT = Number(args.http || 8080)
const MQTT_PORT = Number(args.mqtt || 1883)
const HOST = '127.0.0.1'
const DATA_DIR = path.resolve(args.data || path.join(os.tmpdir(), 'deeme-server'))
const SEED = args.seed
const TOKEN_TTL = Number(process.env.TOKEN_TTL || 3600)
// The app's client credentials (AuthenticationManager.CLIENT_ID / CLIENT_SECRET).
const CLIENT_ID = 'YOUR_CLIENT_ID'
const CLIENT_SECRET = 'YOUR_CLIENT_SECRET'
const GRANT_FACEBOOK = 'https://photoapp.example/facebook_access_token'
const STORE_FILE = path.join(DATA_DIR, 'store.json')
const FILES_DIR = path.join(DATA_DIR, 'files')
const ZERO_UUID = '00000000-0000-0000-0000-000000000000'
const MAX_GROUP_MEMBERS = 50
const MAX_COMMENT_LENGTH = 2000
const PER_PAGE = 20
// The app's own username rule (tools/Validator): 2 to 25 characters, from a letter, single separators.
const USERNAME = /^(?=.{2,25}$)[a-z]+([_.]?[a-z0-9])*[_.]?$/
const SETTING_DEFAULTS = {
  isProfilePublic: false,
  notificationMessage: true,
  notificationFriend: true,
  notificationComment: true,
  notificationLike: true,
  notificationNameMentioned: true,
  notificationFacebookFriend: true,
  topFriendBroadcast: true,
  // The app's settings lists (res/values/arrays.xml, defaults in strings.xml): for both
  // visibilities 0 is everyone, 1 friends, 2 only the owner.
  broadcastVisibility: 0,
  friendListVisibility: 1,
  topFriendsCount: 8,
  recentFriendsCount: 5
}
const SETTING_VALUES = {
  broadcastVisibility: [0, 1, 2],
  friendListVisibility: [0, 1, 2],
  topFriendsCount: [4, 8, 12],
  recentFriendsCount: [3, 5, 10]
}
// Which setting lets each notification type through as a push.
const PUSH_SETTING = {
  post: 'notificationMessage',
  post_comment: 'notificationMessage',
  group_comment: 'notificationMessage',
  'friendship-requested': 'notificationFriend',
  'friendship-accepted': 'notificationFriend',
  'friendship-followed': 'notificationFriend',
  broadcast_comment: 'notificationComment',
  broadcast_like: 'notificationLike',
  broadcasts_name_mention: 'notificationNameMentioned',
  facebook_friend: 'notificationFacebookFriend',
  top_friend_broadcast: 'topFriendBroadcast'
}
const EXTENSIONS = { 'image/jpeg': 'jpg', 'image/png': 'png', 'image/gif': 'gif', 'video/mp4': 'mp4', 'image/svg+xml': 'svg', 'font/ttf': 'ttf' }
const CONTENT_TYPES = Object.fromEntries(Object.entries(EXTENSIONS).map(([type, ext]) => [ext, type]))

// ---------------------------------------------------------------------------------------------
// Store

let store = {
  users: {}, passwords: {}, accessTokens: {}, refreshTokens: {}, edges: {}, groups: {}, posts: {},
  comments: {}, media: {}, notifications: {}, unseen: {}, settings: {}, deviceTokens: {}, outbox: {},
  codes: {}, fbFriends: {}, iconPacks: [], fonts: []
}
if (fs.existsSync(STORE_FILE)) store = { ...store, ...JSON.parse(fs.readFileSync(STORE_FILE, 'utf8')) }
fs.mkdirSync(FILES_DIR, { recursive: true })

let saveTimer = null
function save () {
  if (!saveTimer) saveTimer = setTimeout(saveNow, 50)
}
function saveNow () {
  clearTimeout(saveTimer)
  saveTimer = null
  fs.writeFileSync(STORE_FILE + '.tmp', JSON.stringify(store))
  fs.renameSync(STORE_FILE + '.tmp', STORE_FILE)
}

const uuid = () => crypto.randomUUID()
const now = () => Date.now()
const secondsFloor = (ms) => Math.floor(ms / 1000) * 1000

// The app's Gson date format, yyyy-MM-dd'T'HH:mm:ssZ, always in UTC.
function formatDate (ms) {
  return ms == null ? undefined : new Date(ms).toISOString().slice(0, 19) + '+0000'
}
function parseDate (text) {
  const m = /^(\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d)(?:\.\d+)?(Z|[+-]\d\d:?\d\d)?$/.exec(text || '')
  if (!m) return null
  const zone = !m[2] || m[2] === 'Z' ? 'Z' : m[2].slice(0, 3) + ':' + m[2].slice(-2)
  const ms = Date.parse(m[1] + zone)
  return Number.isNaN(ms) ? null : ms
}

function hashPassword (password, salt = crypto.randomBytes(8).toString('hex')) {
  return salt + ':' + crypto.scryptSync(password, salt, 32).toString('hex')
}
function checkPassword (userId, password) {
  const stored = store.passwords[userId]
  return !!stored && password != null && hashPassword(password, stored.split(':')[0]) === stored
}

function setting (userId, name) {
  const own = store.settings[userId] || {}
  return name in own ? own[name] : SETTING_DEFAULTS[name]
}

function findUser (key) {
  if (key == null) return null
  if (store.users[key]) return store.users[key]
  const lower = String(key).toLowerCase()
  return Object.values(store.users).find((u) => u.username === lower ||
    (u.email && u.email.toLowerCase() === lower) || (u.facebookId && u.facebookId === key)) || null
}

// Friendship edges: store.edges[a] holds b when a follows b or asked b to be friends.
const edge = (a, b) => !!store.edges[a] && store.edges[a].includes(b)
function addEdge (a, b) {
  store.edges[a] = store.edges[a] || []
  if (!store.edges[a].includes(b)) store.edges[a].push(b)
}
function removeEdge (a, b) {
  if (store.edges[a]) store.edges[a] = store.edges[a].filter((id) => id !== b)
}
// friendshipStatus of user as seen by viewer: 0 none, 1 asked or following, 2 asked by user, 3 friends.
function friendshipStatus (viewer, user) {
  const out = edge(viewer, user)
  const back = edge(user, viewer)
  return out && back ? 3 : out ? 1 : back ? 2 : 0
}
const isPublic = (userId) => !!setting(userId, 'isProfilePublic')
const areFriends = (a, b) => friendshipStatus(a, b) === 3

// The users in someone's friend list: friends, the public profiles they follow, and their followers
// when their own profile is public.
function connections (userId) {
  return Object.keys(store.users).filter((other) => other !== userId && (areFriends(userId, other) ||
    (edge(userId, other) && isPublic(other)) || (edge(other, userId) && isPublic(userId))))
}
function canSeeFriendList (viewer, userId) {
  const visibility = setting(userId, 'friendListVisibility')
  return viewer === userId || visibility === 0 || (visibility === 1 && areFriends(viewer, userId))
}

function mediaJson (mediaId, base) {
  const media = store.media[mediaId]
  return media ? { id: media.id, uri: base + media.path, contentType: media.contentType } : undefined
}

function userJson (user, viewer, base, extra) {
  const self = user.id === viewer
  return {
    id: user.id,
    username: user.username,
    screenName: user.screenName,
    email: self || areFriends(viewer, user.id) ? user.email : undefined,
    profileImageUri: user.profileImage ? mediaJson(user.profileImage, base).uri : undefined,
    friendshipStatus: self ? 0 : friendshipStatus(viewer, user.id),
    isProfilePublic: isPublic(user.id),
    isVerified: !!user.isVerified,
    website: user.website,
    aboutMe: user.aboutMe,
    countryCode: user.countryCode,
    phone: self || areFriends(viewer, user.id) ? user.phone : undefined,
    gender: user.gender,
    birthday: user.birthday,
    friendListVisibility: canSeeFriendList(viewer, user.id),
    friendsCount: connections(user.id).length,
    createdAt: formatDate(user.created),
    ...extra
  }
}

const nameOf = (userId) => {
  const user = store.users[userId]
  return user ? user.screenName || user.username : ''
}

function groupJson (group, viewer, base, extra) {
  return {
    id: group.id,
    displayName: group.displayName || undefined,
    members: group.members.filter((id) => store.users[id]).map((id) => userJson(store.users[id], viewer, base)),
    ...extra
  }
}

// Who takes part in a post's conversation: both sides of a 1:1 post, a group's members, or a
// broadcast's owner and commenters.
function participants (post) {
  if (post.group) return store.groups[post.group] ? [...store.groups[post.group].members] : []
  if (post.friend) return [post.owner, post.friend]
  const commenters = (store.comments[post.id] || []).map((c) => c.owner_id)
  return [...new Set([post.owner, ...commenters])]
}
// The conversation a post belongs to, seen from one participant: the group, or the other person.
function conversationOf (post, userId) {
  if (post.group) return post.group
  if (post.friend) return post.owner === userId ? post.friend : post.owner
  return undefined
}
function canSeeBroadcast (viewer, post) {
  const visibility = setting(post.owner, 'broadcastVisibility')
  return viewer === post.owner || visibility === 0 || (visibility === 1 && areFriends(viewer, post.owner))
}
function canSeePost (viewer, post) {
  return post.broadcast ? canSeeBroadcast(viewer, post) : participants(post).includes(viewer)
}

function postJson (post, viewer, base) {
  const comments = store.comments[post.id] || []
  const lastSeen = post.lastSeen[viewer]
  return {
    id: post.id,
    text: post.text,
    fontSize: post.fontSize,
    fontName: post.fontName,
    textPosition: post.textPosition,
    backgroundColor: post.backgroundColor,
    broadcast: post.broadcast,
    owner: userJson(store.users[post.owner], viewer, base),
    group: post.group || undefined,
    friend: post.friend ? conversationOf(post, viewer) : undefined,
    media: mediaJson(post.media, base),
    thumb: mediaJson(post.thumb, base),
    overlay: mediaJson(post.overlay, base),
    pluses: post.pluses,
    created: formatDate(post.created),
    statistics: {
      likes: post.likers.length,
      liked: post.likers.includes(viewer),
      unseen_comments: comments.filter((c) => c.owner_id !== viewer && (lastSeen == null || c.createdMs > lastSeen)).length,
      total_comments: comments.length,
      last_seen: Object.fromEntries(Object.entries(post.lastSeen).map(([id, ms]) => [id, formatDate(ms)]))
    }
  }
}

function commentJson (c) {
  const { createdMs, ...json } = c
  return json
}

function notificationJson (n) {
  return {
    id: n.id, type: n.type, title: n.title, message: n.message, resource: n.resource, author: n.author,
    created: formatDate(n.created), seen: n.seen, title_args: n.title_args, message_args: n.message_args
  }
}

// One page of items, each turned to JSON by toJson: the query's `_page` is a number or "last";
// pages start at 1, and a request without one (a cursor's) gets the first.
function paged (ctx, items, toJson, perPage = PER_PAGE) {
  const page = ctx.query.get('_page')
  const total = items.length
  const last = Math.max(1, Math.ceil(total / perPage))
  const number = page === 'last' ? last : Math.max(1, parseInt(page, 10) || 1)
  return { page: number, items_per_page: perPage, total, items: items.slice((number - 1) * perPage, number * perPage).map(toJson) }
}

const newestFirst = (a, b) => b.created - a.created || (a.id < b.id ? 1 : a.id > b.id ? -1 : 0)

// Posts older than the cursor (last_created, last_id); the zero id leaves out the tie-break.
function beforeCursor (posts, lastId, lastCreated) {
  const created = parseDate(lastCreated) ?? Infinity
  return posts.filter((p) => p.created < created ||
    (p.created === created && (!lastId || lastId === ZERO_UUID || p.id < lastId))).sort(newestFirst)
}

// ---------------------------------------------------------------------------------------------
// Notifications and the push outbox

// Creates a Notification row for the recipient and, unless the recipient's settings turn that
// kind off, queues the push data bundle (as MessageFactory reads it) for each of their devices.
function notify (recipient, type, { title = '', message = '', resource, author, messageArgs = [], titleArgs = [] }) {
  if (!store.users[recipient]) return
  const n = {
    id: uuid(), recipient, type, title, message, resource, author, created: now(), seen: 0,
    title_args: titleArgs, message_args: messageArgs
  }
  store.notifications[n.id] = n
  if (PUSH_SETTING[type] && !setting(recipient, PUSH_SETTING[type])) return
  const data = {
    id: n.id, title, message, recipient, resource, author, type,
    title_args: JSON.stringify(titleArgs), message_args: JSON.stringify(messageArgs)
  }
  for (const token of store.deviceTokens[recipient] || []) {
    queueOutbox(token, { to: token, created: formatDate(n.created), data })
  }
}
function queueOutbox (key, message) {
  store.outbox[key] = store.outbox[key] || []
  store.outbox[key].push(message)
}

function markUnseen (userId, post, at) {
  store.unseen[userId] = store.unseen[userId] || {}
  store.unseen[userId][post.id] = { conversationId: conversationOf(post, userId), lastUpdate: at }
}

function unseenJson (postId, entry) {
  return { post_id: postId, conversation_id: entry.conversationId, last_update: formatDate(entry.lastUpdate) }
}

// ---------------------------------------------------------------------------------------------
// HTTP

class HttpError extends Error {
  constructor (status, errors = {}, detail) {
    super(detail || http.STATUS_CODES[status])
    this.status = status
    this.errors = errors
  }
}
const fail = (status, errors, detail) => { throw new HttpError(status, errors, detail) }
const invalid = (field, key) => fail(422, { [field]: [key] }, 'Validation Failed')

const routes = []
// auth: 'user' needs a user's access token, 'any' also takes the client-credentials token, null none.
function route (method, pattern, auth, handler) {
  const keys = []
  const regex = new RegExp('^' + pattern.replace(/\{(\w+)\}/g, (_, k) => { keys.push(k); return '([^/]+)' }) + '$')
  routes.push({ method, regex, keys, auth, handler })
}

function authenticate (req) {
  const header = req.headers.authorization || ''
  const token = store.accessTokens[header.replace(/^Bearer\s+/i, '')]
  if (!token || token.expires < now()) return null
  return token
}

function meOnly (ctx, id) {
  if (id !== ctx.me) fail(403, {}, 'Only the signed-in user may do this')
}
function getUser (id) {
  return store.users[id] || fail(404, {}, 'No such user')
}
function getPost (ctx, id) {
  const post = store.posts[id]
  if (!post) fail(404, {}, 'No such post')
  if (!canSeePost(ctx.me, post)) fail(403, {}, 'Not visible to this user')
  return post
}
function getGroup (ctx, id) {
  const group = store.groups[id] || fail(404, {}, 'No such group')
  if (!group.members.includes(ctx.me)) fail(403, {}, 'Not a member')
  return group
}
const usersPage = (ctx, ids, perPage) => paged(ctx, ids, (id) => userJson(store.users[id], ctx.me, ctx.base), perPage)
const postsPage = (ctx, posts) => paged(ctx, posts, (p) => postJson(p, ctx.me, ctx.base), 10)

async function readBody (req) {
  const chunks = []
  for await (const chunk of req) chunks.push(chunk)
  return Buffer.concat(chunks)
}

function readMultipart (req) {
  return new Promise((resolve, reject) => {
    const fields = {}
    const files = {}
    const parser = busboy({ headers: req.headers })
    parser.on('field', (name, value) => { fields[name] = value })
    parser.on('file', (name, stream, info) => {
      const chunks = []
      stream.on('data', (c) => chunks.push(c))
      stream.on('end', () => { files[name] = { data: Buffer.concat(chunks), contentType: info.mimeType } })
    })
    parser.on('close', () => resolve({ fields, files }))
    parser.on('error', reject)
    req.pipe(parser)
  })
}

async function parseBody (req) {
  const type = (req.headers['content-type'] || '').split(';')[0].trim()
  if (type === 'multipart/form-data') return readMultipart(req)
  const raw = await readBody(req)
  if (type === 'application/json') return { json: raw.length ? JSON.parse(raw.toString('utf8')) : null }
  if (type === 'application/x-www-form-urlencoded') return { form: Object.fromEntries(new URLSearchParams(raw.toString('utf8'))) }
  return { raw, contentType: type }
}

function send (res, status, body) {
  if (body === undefined) {
    res.writeHead(status === 200 ? 204 : status)
    return res.end()
  }
  const text = JSON.stringify(body)
  res.writeHead(status, { 'Content-Type': 'application/json; charset=UTF-8', 'Content-Length': Buffer.byteLength(text) })
  res.end(text)
}

function serveFile (res, relative) {
  const file = path.join(FILES_DIR, relative)
  if (!file.startsWith(FILES_DIR + path.sep) || !fs.existsSync(file) || !fs.statSync(file).isFile()) fail(404, {}, 'No such file')
  const ext = path.extname(file).slice(1)
  res.writeHead(200, { 'Content-Type': CONTENT_TYPES[ext] || 'application/octet-stream', 'Content-Length': fs.statSync(file).size })
  fs.createReadStream(file).pipe(res)
}

function storeFile (folder, id, data, contentType) {
  const relative = `${folder}/${id}.${EXTENSIONS[contentType] || 'bin'}`
  fs.mkdirSync(path.join(FILES_DIR, folder), { recursive: true })
  fs.writeFileSync(path.join(FILES_DIR, relative), data)
  return '/files/' + relative
}

function saveMedia (owner, data, contentType, fallbackType) {
  if (!data || !data.length) invalid('file', 'file_empty')
  const type = EXTENSIONS[contentType] ? contentType : fallbackType
  const id = uuid()
  store.media[id] = { id, owner, contentType: type, path: storeFile('media', id, data, type) }
  return store.media[id]
}

async function handle (req, res) {
  const url = new URL(req.url, 'http://localhost')
  const base = 'http://' + (req.headers.host || `${HOST}:${HTTP_PORT}`)
  if (req.method === 'GET' && url.pathname.startsWith('/files/')) return serveFile(res, decodeURIComponent(url.pathname.slice(7)))
  let matched = null
  let params = null
  for (const r of routes) {
    const m = r.regex.exec(url.pathname)
    if (!m) continue
    if (r.method !== req.method) { matched = matched || 'method'; continue }
    matched = r
    params = Object.fromEntries(r.keys.map((k, i) => [k, decodeURIComponent(m[i + 1])]))
    break
  }
  if (!matched || matched === 'method') fail(matched ? 405 : 404, {}, 'No such endpoint')
  const token = authenticate(req)
  if (matched.auth && (!token || (matched.auth === 'user' && !token.userId))) fail(401, {}, 'Missing or unknown access token')
  const body = await parseBody(req)
  const ctx = { req, url, query: url.searchParams, params, body, me: token && token.userId, base, token }
  const result = await matched.handler(ctx)
  save()
  return send(res, 200, result)
}

const server = http.createServer((req, res) => {
  handle(req, res).catch((err) => {
    const status = err.status || (err instanceof SyntaxError ? 400 : 500)
    if (status === 500) console.error(err)
    send(res, status, { type: 'error', title: http.STATUS_CODES[status], status, detail: err.message, errors: err.errors || {} })
  })
})

// ---------------------------------------------------------------------------------------------
// OAuth token endpoint

function issueToken (userId, scope) {
  const access = crypto.randomBytes(24).toString('hex')
  const refresh = userId ? crypto.randomBytes(24).toString('hex') : undefined
  for (const [key, token] of Object.entries(store.accessTokens)) if (token.expires < now()) delete store.accessTokens[key]
  store.accessTokens[access] = { userId, scope, expires: now() + TOKEN_TTL * 1000 }
  if (refresh) store.refreshTokens[refresh] = { userId }
  return { access_token: access, refresh_token: refresh, token_type: 'bearer', expires_in: TOKEN_TTL, scope }
}
const grantError = (detail) => fail(400, {}, detail)

function tokenGrant (ctx) {
  const fields = ctx.body.json || ctx.body.form || Object.fromEntries(ctx.query)
  if (fields.client_id !== CLIENT_ID || fields.client_secret !== CLIENT_SECRET) grantError('invalid_client')
  switch (fields.grant_type) {
    case 'client_credentials':
      return issueToken(null, fields.scope || 'registration')
    case 'password': {
      const user = findUser(fields.username)
      if (!user || !checkPassword(user.id, fields.password)) grantError('invalid_grant')
      return issueToken(user.id, 'user')
    }
    case GRANT_FACEBOOK: {
      const user = Object.values(store.users).find((u) => u.facebookAccessToken && u.facebookAccessToken === fields.facebook_access_token)
      if (!user) grantError('invalid_grant')
      return issueToken(user.id, 'user')
    }
    case 'refresh_token': {
      const old = store.refreshTokens[fields.refresh_token]
      if (!old || !store.users[old.userId]) grantError('invalid_grant')
      delete store.refreshTokens[fields.refresh_token]
      return issueToken(old.userId, 'user')
    }
  }
  grantError('unsupported_grant_type')
}
route('GET', '/oauth/v2/token', null, tokenGrant)
route('POST', '/oauth/v2/token', null, tokenGrant)

// ---------------------------------------------------------------------------------------------
// Registration and account

function checkCode (phone, code) {
  if (!code) invalid('verificationCode', 'verification_code_invalid')
  if (code.length < 4) invalid('verificationCode', 'verification_code_too_short_message')
  if (code.length > 4) invalid('verificationCode', 'verification_code_too_long_message')
  if (store.codes[phone] !== code) invalid('verificationCode', 'verification_code_invalid')
  delete store.codes[phone]
}
const takenBy = (field, value, except) => Object.values(store.users).some((u) => u.id !== except && value &&
  String(u[field] || '').toLowerCase() === String(value).toLowerCase())
// A new username, lower-cased: it must follow the app's rule and be free (except for its own account).
function checkUsername (value, except) {
  const username = (value || '').toLowerCase()
  if (!USERNAME.test(username)) invalid('username', 'validation_username_invalid')
  if (takenBy('username', username, except)) invalid('username', 'username_already_used')
  return username
}

// A Facebook account joined: tell everyone who imported that Facebook id among their friends.
function announceFacebookFriend (user) {
  for (const [userId, fbIds] of Object.entries(store.fbFriends)) {
    if (userId !== user.id && fbIds.includes(user.facebookId)) {
      notify(userId, 'facebook_friend', {
        title: 'notification_facebook_friend_title', message: 'notification_facebook_friend_message',
        resource: user.id, author: user.id, messageArgs: [nameOf(user.id)]
      })
    }
  }
}

route('POST', '/api/v1/profiles', 'any', (ctx) => {
  const { fields = {}, files = {} } = ctx.body
  const username = checkUsername(fields.username)
  if (fields.email && takenBy('email', fields.email)) invalid('email', 'email_already_used')
  if (!fields.facebookId && (fields.plainPassword || '').length < 6) invalid('password', 'validation_password_short')
  if (fields.facebookId && takenBy('facebookId', fields.facebookId)) invalid('facebookId', 'facebook_id_linked_with_other_account')
  if (fields.phone) {
    if (takenBy('phone', fields.phone)) invalid('phone', 'phone_already_used')
    checkCode(fields.phone, fields.verificationCode)
  }
  const id = uuid()
  const user = {
    id, username, screenName: fields.screenName || username, email: fields.email, gender: fields.gender,
    countryCode: fields.countryCode, phone: fields.phone, facebookId: fields.facebookId,
    facebookAccessToken: fields.facebookAccessToken, created: secondsFloor(now())
  }
  if (files.image) user.profileImage = saveMedia(id, files.image.data, files.image.contentType, 'image/jpeg').id
  store.users[id] = user
  if (fields.plainPassword) store.passwords[id] = hashPassword(fields.plainPassword)
  if (user.facebookId) announceFacebookFriend(user)
  return userJson(user, id, ctx.base)
})

route('POST', '/api/v1/validations/username/actions/validate', 'any', (ctx) =>
  ({ isUnique: !takenBy('username', ((ctx.body.json || {}).username || '').toLowerCase()) }))

route('POST', '/api/v1/requests/password/actions/reset', 'any', (ctx) => {
  const { email, locale } = ctx.body.json || {}
  const user = email && Object.values(store.users).find((u) => u.email && u.email.toLowerCase() === email.toLowerCase())
  if (!user) fail(404, {}, 'Unknown email')
  // No mail can be sent from here: the reset mail goes to the outbox under "email:<address>".
  queueOutbox('email:' + user.email, { to: user.email, created: formatDate(now()), type: 'password_reset', locale, code: crypto.randomBytes(8).toString('hex') })
})

route('POST', '/api/v1/confirmations/phonenumber/actions/send', 'any', (ctx) => {
  const { msisdn, locale } = ctx.body.json || {}
  if (!msisdn) invalid('phone', 'phone_not_blank')
  if (takenBy('phone', msisdn, ctx.me)) invalid('phone', 'confirmation_msisdn_already_exist')
  store.codes[msisdn] = String(crypto.randomInt(1000, 10000))
  // No SMS can be sent from here: the code goes to the outbox under "sms:<number>".
  queueOutbox('sms:' + msisdn, { to: msisdn, created: formatDate(now()), locale, code: store.codes[msisdn] })
})

route('PATCH', '/api/v1/profiles/{id}', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const user = getUser(ctx.me)
  const changes = ctx.body.json || {}
  if ('username' in changes) changes.username = checkUsername(changes.username, user.id)
  if (changes.email && takenBy('email', changes.email, user.id)) invalid('email', 'email_already_used')
  // An empty phone field leaves a missing phone as it is.
  if ((changes.phone || '') === (user.phone || '')) delete changes.phone
  else if ('phone' in changes) {
    if (!changes.phone) invalid('phone', 'phone_not_blank')
    if (takenBy('phone', changes.phone, user.id)) invalid('phone', 'phone_already_used')
    // ChangePhoneFragment saves the number without asking for a code: a code is checked when sent.
    if (changes.verificationCode) checkCode(changes.phone, changes.verificationCode)
  }
  if (changes.gender && !['m', 'f'].includes(changes.gender)) invalid('gender', 'validation_error')
  if (changes.birthday && !/^\d{4}-\d\d-\d\d$/.test(changes.birthday)) invalid('birthday', 'validation_error')
  if (changes.profileImage) {
    const media = store.media[changes.profileImage]
    if (!media || media.owner !== user.id) invalid('profileImage', 'validation_image_failed')
    user.profileImage = media.id
  }
  for (const key of ['screenName', 'username', 'website', 'aboutMe', 'email', 'countryCode', 'phone', 'birthday', 'gender']) {
    if (key in changes) user[key] = changes[key]
  }
  return userJson(user, ctx.me, ctx.base)
})

route('POST', '/api/v1/profiles/{id}/actions/change-password', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const { currentPassword, password, repeatedPassword } = ctx.body.json || {}
  if (!checkPassword(ctx.me, currentPassword)) invalid('currentPassword', 'current_password_invalid')
  if (!password || password.length < 6) invalid('password', 'validation_password_short')
  if (password !== repeatedPassword) invalid('repeatedPassword', 'passwords_do_not_match')
  store.passwords[ctx.me] = hashPassword(password)
})

route('POST', '/api/v1/profiles/{id}/actions/link-facebook', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const { facebookId, facebookAccessToken } = ctx.body.json || {}
  const user = getUser(ctx.me)
  if (!facebookId || !facebookAccessToken) invalid('facebookId', 'validation_field_required')
  if (takenBy('facebookId', facebookId, user.id)) invalid('facebookId', 'facebook_id_linked_with_other_account')
  if (user.facebookId && user.facebookId !== facebookId) invalid('facebookId', 'account_linked_with_other_facebook_id')
  const isNew = !user.facebookId
  Object.assign(user, { facebookId, facebookAccessToken })
  if (isNew) announceFacebookFriend(user)
})

route('POST', '/api/v1/profiles/{id}/notification-tokens', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const { value } = ctx.body.json || {}
  if (!value) invalid('value', 'validation_field_required')
  // A device token belongs to the account that registered it last.
  for (const id of Object.keys(store.deviceTokens)) store.deviceTokens[id] = store.deviceTokens[id].filter((t) => t !== value)
  store.deviceTokens[ctx.me] = [...(store.deviceTokens[ctx.me] || []), value]
})

// ---------------------------------------------------------------------------------------------
// Profiles, search and discovery

route('GET', '/api/v1/profiles/{id}', 'user', (ctx) => {
  const user = findUser(ctx.params.id) || fail(404, {}, 'No such user')
  return userJson(user, ctx.me, ctx.base)
})

route('GET', '/api/v1/profiles', 'user', (ctx) => {
  const words = (ctx.query.get('_keywords') || '').toLowerCase().split(/\s+/).filter(Boolean)
  const ids = Object.values(store.users).filter((u) => u.id !== ctx.me &&
    words.every((w) => u.username.includes(w) || (u.screenName || '').toLowerCase().includes(w)))
    .sort((a, b) => a.username.localeCompare(b.username)).map((u) => u.id)
  return usersPage(ctx, ids)
})

route('GET', '/api/v1/featured-profiles', 'user', (ctx) => {
  const followers = (id) => Object.keys(store.users).filter((other) => edge(other, id)).length
  const ids = Object.keys(store.users).filter((id) => id !== ctx.me && isPublic(id))
    .sort((a, b) => (store.users[b].isVerified ? 1 : 0) - (store.users[a].isVerified ? 1 : 0) || followers(b) - followers(a))
  return usersPage(ctx, ids)
})

// Friends of friends with no link to the user yet, those with the most common friends first.
route('GET', '/api/v1/profiles/{id}/suggested-friends', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const mine = connections(ctx.me).filter((id) => areFriends(ctx.me, id))
  const common = {}
  for (const friend of mine) {
    for (const other of connections(friend)) {
      if (other !== ctx.me && !edge(ctx.me, other) && !edge(other, ctx.me) && areFriends(friend, other)) {
        common[other] = (common[other] || 0) + 1
      }
    }
  }
  const ids = Object.keys(common).sort((a, b) => common[b] - common[a] || nameOf(a).localeCompare(nameOf(b)))
  return usersPage(ctx, ids)
})

route('GET', '/api/v1/profiles/{id}/suggested-mentions', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const keyword = (ctx.query.get('_keyword') || '').toLowerCase().replace(/^@/, '')
  return connections(ctx.me).map((id) => store.users[id])
    .filter((u) => u.username.startsWith(keyword) || (u.screenName || '').toLowerCase().startsWith(keyword))
    .map((u) => userJson(u, ctx.me, ctx.base))
})

route('GET', '/api/v1/imports/facebook/actions/import', 'user', (ctx) => {
  const ids = ctx.query.getAll('id[]')
  // Kept so that a Facebook friend who joins later is announced (facebook_friend).
  store.fbFriends[ctx.me] = [...new Set([...(store.fbFriends[ctx.me] || []), ...ids])]
  return Object.values(store.users).filter((u) => u.id !== ctx.me && u.facebookId && ids.includes(u.facebookId))
    .map((u) => userJson(u, ctx.me, ctx.base))
})

route('POST', '/api/v1/imports/phones/actions/import', 'user', (ctx) => {
  const phones = ((ctx.body.json || {}).phones || [])
  const ids = Object.values(store.users).filter((u) => u.id !== ctx.me && u.phone && phones.includes(u.phone)).map((u) => u.id)
  return usersPage(ctx, ids)
})

// ---------------------------------------------------------------------------------------------
// Friends

route('GET', '/api/v1/profiles/{id}/friends', 'user', (ctx) => {
  const user = getUser(ctx.params.id)
  if (!canSeeFriendList(ctx.me, user.id)) fail(403, {}, 'Friend list not visible')
  const ids = connections(user.id).sort((a, b) => nameOf(a).localeCompare(nameOf(b)))
  return usersPage(ctx, ids)
})

route('POST', '/api/v1/profiles/{id}/friends', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const friendId = (ctx.body.json || {}).friend
  getUser(friendId)
  if (friendId === ctx.me) invalid('friend', 'validation_error')
  if (!edge(ctx.me, friendId)) {
    const accepting = edge(friendId, ctx.me)
    addEdge(ctx.me, friendId)
    const me = { resource: ctx.me, author: ctx.me, messageArgs: [nameOf(ctx.me)] }
    if (accepting) {
      notify(friendId, 'friendship-accepted', { title: 'notification_friendship_accepted_title', message: 'notification_friendship_accepted_message', ...me })
    } else if (isPublic(friendId)) {
      notify(friendId, 'friendship-followed', { title: 'notification_followed_title', message: 'notification_followed_message', ...me })
    } else {
      notify(friendId, 'friendship-requested', { title: 'notification_friendship_requested_title', message: 'notification_friendship_requested_message', ...me })
    }
  }
  return { friendshipStatus: friendshipStatus(ctx.me, friendId) }
})

route('DELETE', '/api/v1/profiles/{id}/friends/{friend}', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  getUser(ctx.params.friend)
  removeEdge(ctx.me, ctx.params.friend)
  removeEdge(ctx.params.friend, ctx.me)
})

// Top friends: the friends and groups the user exchanged most posts with, up to topFriendsCount.
function topFriends (userId) {
  const score = {}
  for (const post of Object.values(store.posts)) {
    if (post.broadcast) continue
    if (post.group && store.groups[post.group] && store.groups[post.group].members.includes(userId)) {
      score[post.group] = (score[post.group] || 0) + 1
    } else if (post.friend && (post.owner === userId || post.friend === userId)) {
      const other = conversationOf(post, userId)
      if (areFriends(userId, other)) score[other] = (score[other] || 0) + 1
    }
  }
  return Object.keys(score).sort((a, b) => score[b] - score[a] || (a < b ? -1 : 1))
    .slice(0, setting(userId, 'topFriendsCount'))
}

route('GET', '/api/v1/profiles/{id}/top', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const result = { friends: [], groups: [] }
  topFriends(ctx.me).forEach((id, order) => {
    if (store.groups[id]) result.groups.push(groupJson(store.groups[id], ctx.me, ctx.base, { order }))
    else result.friends.push(userJson(store.users[id], ctx.me, ctx.base, { order }))
  })
  return result
})

// ---------------------------------------------------------------------------------------------
// Groups

function addMembers (ctx, group, ids) {
  const added = [...new Set(ids)].filter((id) => !group.members.includes(id))
  if (group.members.length + added.length > MAX_GROUP_MEMBERS) invalid('friends', 'max_group_members_limit_reached')
  for (const id of added) {
    if (!store.users[id] || !areFriends(ctx.me, id)) invalid('friends', 'no_permission_to_add')
  }
  const earlier = group.members.filter((id) => id !== ctx.me)
  group.members.push(...added)
  const adder = nameOf(ctx.me)
  for (const id of added) {
    notify(id, 'added_to_group', group.displayName
      ? { message: 'added_to_group_title_with_group', resource: group.id, author: ctx.me, messageArgs: [adder, group.displayName] }
      : { message: 'added_to_group_title_without_group', resource: group.id, author: ctx.me, messageArgs: [adder] })
  }
  if (added.length) {
    const names = added.map(nameOf).join(', ')
    const kind = added.length > 1 ? 'add_group_members_title' : 'add_group_member_title'
    for (const id of earlier) {
      notify(id, 'add_group_members', group.displayName
        ? { message: kind + '_with_group', resource: group.id, author: ctx.me, messageArgs: [adder, names, group.displayName] }
        : { message: kind + '_without_group', resource: group.id, author: ctx.me, messageArgs: [adder, names] })
    }
  }
}

route('GET', '/api/v1/profiles/{id}/groups', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const groups = Object.values(store.groups).filter((g) => g.members.includes(ctx.me)).sort((a, b) => a.created - b.created)
  return paged(ctx, groups, (g) => groupJson(g, ctx.me, ctx.base))
})

route('POST', '/api/v1/profiles/{id}/groups', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const friends = (ctx.body.json || {}).friends || []
  if (!friends.length) invalid('friends', 'validation_field_required')
  const group = { id: uuid(), displayName: null, members: [ctx.me], owner: ctx.me, created: now() }
  addMembers(ctx, group, friends)
  store.groups[group.id] = group
  return groupJson(group, ctx.me, ctx.base)
})

route('GET', '/api/v1/groups/{group}/members', 'user', (ctx) =>
  usersPage(ctx, getGroup(ctx, ctx.params.group).members, MAX_GROUP_MEMBERS))

route('POST', '/api/v1/groups/{group}/members', 'user', (ctx) => {
  addMembers(ctx, getGroup(ctx, ctx.params.group), (ctx.body.json || {}).friends || [])
})

route('DELETE', '/api/v1/groups/{group}/members/{user}', 'user', (ctx) => {
  const group = getGroup(ctx, ctx.params.group)
  meOnly(ctx, ctx.params.user)
  group.members = group.members.filter((id) => id !== ctx.me)
  for (const [postId, entry] of Object.entries(store.unseen[ctx.me] || {})) {
    if (entry.conversationId === group.id) delete store.unseen[ctx.me][postId]
  }
  if (!group.members.length) delete store.groups[group.id]
})

route('PATCH', '/api/v1/groups/{group}', 'user', (ctx) => {
  const group = getGroup(ctx, ctx.params.group)
  const name = ((ctx.body.json || {}).displayName || '').trim()
  if (!name) invalid('displayName', 'validation_group_name_invalid')
  group.displayName = name
})

// ---------------------------------------------------------------------------------------------
// Media, posts and broadcasts

// An upload is the raw file as the body; a type the server doesn't know is taken as the fallback.
const upload = (fallbackType) => (ctx) => mediaJson(saveMedia(ctx.me, ctx.body.raw, ctx.body.contentType, fallbackType).id, ctx.base)
route('POST', '/api/v1/assets/post/images', 'user', upload('image/jpeg'))
route('POST', '/api/v1/assets/post/videos', 'user', upload('video/mp4'))
route('POST', '/api/v1/assets/profile/images', 'user', upload('image/jpeg'))

// One post per friend, one per group and one broadcast, all sharing the content.
function createPosts (ownerId, body) {
  const friends = [...new Set(body.friends || [])]
  const groups = [...new Set(body.groups || [])]
  for (const id of ['media', 'thumb', 'overlay']) {
    const media = body[id] && store.media[body[id]]
    if (body[id] && (!media || media.owner !== ownerId)) invalid(id, 'validation_image_failed')
  }
  if (!body.media) invalid('media', 'validation_field_required')
  if (!friends.length && !groups.length && !body.broadcast) invalid('friends', 'validation_field_required')
  for (const id of friends) if (!store.users[id] || !areFriends(ownerId, id)) invalid('friends', 'not_a_friend')
  for (const id of groups) if (!store.groups[id] || !store.groups[id].members.includes(ownerId)) invalid('groups', 'not_a_member')
  const created = secondsFloor(now())
  const content = {
    owner: ownerId, text: body.text, fontSize: body.fontSize, fontName: body.fontName, textPosition: body.textPosition,
    backgroundColor: body.backgroundColor, media: body.media, thumb: body.thumb, overlay: body.overlay,
    pluses: body.pluses || 0, created
  }
  const make = (extra) => {
    const post = { ...content, id: uuid(), broadcast: false, friend: null, group: null, ...extra, likers: [], lastSeen: {} }
    store.posts[post.id] = post
    return post
  }
  const response = { broadcast: null, friends: {}, groups: {} }
  const ownerName = nameOf(ownerId)
  const announce = (post, recipients) => {
    for (const id of recipients.filter((r) => r !== ownerId)) {
      markUnseen(id, post, created)
      notify(id, 'post', { title: 'notification_post_title', resource: post.id, author: ownerId, messageArgs: [ownerName] })
    }
  }
  for (const id of friends) {
    const post = make({ friend: id })
    response.friends[id] = post.id
    announce(post, [id])
  }
  for (const id of groups) {
    const post = make({ group: id })
    response.groups[id] = post.id
    announce(post, store.groups[id].members)
  }
  if (body.broadcast) {
    const post = make({ broadcast: true })
    response.broadcast = post.id
    for (const id of Object.keys(store.users)) {
      if (id !== ownerId && canSeeBroadcast(id, post) && topFriends(id).includes(ownerId)) {
        notify(id, 'top_friend_broadcast', { resource: post.id, author: ownerId, messageArgs: [ownerName] })
      }
    }
  }
  return response
}

route('POST', '/api/v1/posts', 'user', (ctx) => createPosts(ctx.me, ctx.body.json || {}))

route('GET', '/api/v1/posts/{id}', 'user', (ctx) => postJson(getPost(ctx, ctx.params.id), ctx.me, ctx.base))

function deletePost (ctx, post) {
  if (post.owner !== ctx.me) fail(403, {}, 'Only the owner may delete a post')
  delete store.posts[post.id]
  delete store.comments[post.id]
  for (const entries of Object.values(store.unseen)) delete entries[post.id]
}
route('DELETE', '/api/v1/posts/{id}', 'user', (ctx) => deletePost(ctx, getPost(ctx, ctx.params.id)))
route('DELETE', '/api/v1/broadcasts/{id}', 'user', (ctx) => {
  const post = getPost(ctx, ctx.params.id)
  if (!post.broadcast) fail(404, {}, 'Not a broadcast')
  deletePost(ctx, post)
})

route('GET', '/api/v1/profiles/{id}/posts', 'user', (ctx) => {
  const other = getUser(ctx.params.id).id
  const posts = Object.values(store.posts).filter((p) => p.friend &&
    ((p.owner === ctx.me && p.friend === other) || (p.owner === other && p.friend === ctx.me)))
  return postsPage(ctx, beforeCursor(posts, ctx.query.get('last_id'), ctx.query.get('last_created')))
})

route('GET', '/api/v1/groups/{group}/posts', 'user', (ctx) => {
  const group = getGroup(ctx, ctx.params.group)
  const posts = Object.values(store.posts).filter((p) => p.group === group.id)
  return postsPage(ctx, beforeCursor(posts, ctx.query.get('last_id'), ctx.query.get('last_created')))
})

const broadcasts = () => Object.values(store.posts).filter((p) => p.broadcast)

route('GET', '/api/v1/broadcasts', 'user', (ctx) => {
  const posts = broadcasts().filter((p) => (p.owner === ctx.me || edge(ctx.me, p.owner)) && canSeeBroadcast(ctx.me, p))
  return postsPage(ctx, posts.sort(newestFirst))
})

// Staff picks: public profiles' broadcasts, most liked first.
route('GET', '/api/v1/popular-broadcasts', 'user', (ctx) => {
  const posts = broadcasts().filter((p) => isPublic(p.owner) && setting(p.owner, 'broadcastVisibility') === 0)
  return postsPage(ctx, posts.sort((a, b) => b.likers.length - a.likers.length || newestFirst(a, b)))
})

route('GET', '/api/v1/profiles/{id}/broadcasts', 'user', (ctx) => {
  const owner = getUser(ctx.params.id).id
  const posts = broadcasts().filter((p) => p.owner === owner && canSeeBroadcast(ctx.me, p))
  return postsPage(ctx, posts.sort(newestFirst))
})

route('POST', '/api/v1/posts/{id}/actions/like', 'user', (ctx) => {
  const post = getPost(ctx, ctx.params.id)
  if (!post.likers.includes(ctx.me)) {
    post.likers.push(ctx.me)
    if (post.owner !== ctx.me && post.broadcast) {
      notify(post.owner, 'broadcast_like', { resource: post.id, author: ctx.me, messageArgs: [nameOf(ctx.me)] })
    }
  }
})
route('DELETE', '/api/v1/posts/{id}/actions/like', 'user', (ctx) => {
  const post = getPost(ctx, ctx.params.id)
  post.likers = post.likers.filter((id) => id !== ctx.me)
})
route('GET', '/api/v1/posts/{id}/likers', 'user', (ctx) =>
  usersPage(ctx, getPost(ctx, ctx.params.id).likers))

route('GET', '/api/v1/profiles/{id}/unseen-posts', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  let entries = Object.entries(store.unseen[ctx.me] || {}).sort((a, b) => a[1].lastUpdate - b[1].lastUpdate)
  if (ctx.query.has('last_read_at')) {
    const since = parseDate(ctx.query.get('last_read_at')) ?? 0
    entries = entries.filter(([, e]) => e.lastUpdate >= since)
  }
  return paged(ctx, entries, ([postId, e]) => unseenJson(postId, e))
})

// ---------------------------------------------------------------------------------------------
// Comments (written over MQTT) and notifications

route('GET', '/api/v1/posts/{id}/comments', 'user', (ctx) => {
  return paged(ctx, store.comments[getPost(ctx, ctx.params.id).id] || [], commentJson)
})

route('GET', '/api/v1/profiles/{id}/notifications', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  const list = Object.values(store.notifications).filter((n) => n.recipient === ctx.me).sort((a, b) => a.created - b.created)
  return paged(ctx, list, notificationJson)
})

route('DELETE', '/api/v1/notifications/{id}', 'user', (ctx) => {
  const n = store.notifications[ctx.params.id]
  if (!n || n.recipient !== ctx.me) fail(404, {}, 'No such notification')
  delete store.notifications[n.id]
})

// ---------------------------------------------------------------------------------------------
// Settings, icons and fonts

function putSetting (userId, name, value) {
  if (!(name in SETTING_DEFAULTS)) invalid(name, 'setting_unknown')
  const text = String(value)
  let typed
  if (typeof SETTING_DEFAULTS[name] === 'boolean') {
    if (text !== 'true' && text !== 'false') invalid(name, 'validation_error')
    typed = text === 'true'
  } else {
    typed = Number(text)
    if (!SETTING_VALUES[name].includes(typed)) invalid(name, 'validation_error')
  }
  store.settings[userId] = { ...store.settings[userId], [name]: typed }
}

route('GET', '/api/v1/profiles/{id}/settings', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  return Object.keys(SETTING_DEFAULTS).map((name) => ({ name, value: setting(ctx.me, name) }))
})
route('PUT', '/api/v1/profiles/{id}/settings/{name}', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  putSetting(ctx.me, ctx.params.name, (ctx.body.form || {}).value)
})
route('PUT', '/api/v1/profiles/{id}/settings', 'user', (ctx) => {
  meOnly(ctx, ctx.params.id)
  for (const { name, value } of ctx.body.json || []) putSetting(ctx.me, name, value)
})

const iconJson = (icon, base) => ({ id: icon.id, iconFileUri: base + icon.path })
const fontJson = (font, base) => ({ fontName: font.fontName, fontFileUri: base + font.path, baseFontSize: font.baseFontSize, lineHeight: font.lineHeight })

route('GET', '/api/v1/icon-packages', 'user', (ctx) => {
  return paged(ctx, store.iconPacks, (p) => ({ id: p.id, name: p.name, icons: p.icons.map((i) => iconJson(i, ctx.base)) }), 10)
})
route('GET', '/api/v1/fonts', 'user', (ctx) => store.fonts.map((f) => fontJson(f, ctx.base)))

// Test-only: the pushes, SMS codes and mails that could not be delivered, by device token
// (?token=), phone number (?phone=) or email address (?email=).
route('GET', '/test/outbox', null, (ctx) => {
  const key = ctx.query.get('token') ||
    (ctx.query.get('phone') ? 'sms:' + ctx.query.get('phone') : 'email:' + ctx.query.get('email'))
  return store.outbox[key] || []
})

// ---------------------------------------------------------------------------------------------
// MQTT: clients publish commands to their own "{accountId}/posts" topic; the server stores them
// and publishes the completed message to every participant's "{id}/posts" topic.

function deliver (userIds, message) {
  const payload = Buffer.from(JSON.stringify(message))
  for (const id of new Set(userIds)) broker.publish({ cmd: 'publish', topic: id + '/posts', payload, qos: 1, retain: false, dup: false }, () => {})
}

// Comment ids in the order they are written (a UUIDv7 layout: milliseconds first): the app sorts
// comments by their created second, then by message_id.
let lastIdTime = 0
function orderedId () {
  lastIdTime = Math.max(now(), lastIdTime + 1)
  const hex = lastIdTime.toString(16).padStart(12, '0') + crypto.randomBytes(10).toString('hex')
  return `${hex.slice(0, 8)}-${hex.slice(8, 12)}-7${hex.slice(13, 16)}-${hex.slice(16, 20)}-${hex.slice(20, 32)}`
}

function onComment (userId, input) {
  const post = input && store.posts[input.post_id]
  const text = input && typeof input.message === 'string' ? input.message : ''
  if (!post || !canSeePost(userId, post) || !text.trim() || text.length > MAX_COMMENT_LENGTH) return
  const comments = store.comments[post.id] = store.comments[post.id] || []
  const clientId = input.client_message_id || uuid()
  // A QoS 1 resend of a comment already stored is published again, not stored twice.
  let comment = comments.find((c) => c.client_message_id === clientId && c.owner_id === userId)
  if (!comment) {
    const at = now()
    comment = {
      message: text, owner_id: userId, post_id: post.id, message_id: orderedId(), client_message_id: clientId,
      created: formatDate(at), createdMs: at
    }
    comments.push(comment)
    const others = participants(post).filter((id) => id !== userId)
    const args = [nameOf(userId), text]
    const from = { resource: post.id, author: userId, messageArgs: args }
    if (post.broadcast) {
      const mentioned = [...text.matchAll(/@([a-z0-9_.]+)/gi)].map((m) => findUser(m[1].toLowerCase()))
        .filter((u) => u && u.id !== userId && canSeePost(u.id, post)).map((u) => u.id)
      for (const id of new Set(mentioned)) notify(id, 'broadcasts_name_mention', { message: 'notification_broadcast_name_mention_body', ...from })
      for (const id of others.filter((o) => !mentioned.includes(o))) {
        notify(id, 'broadcast_comment', { title: 'notification_broadcast_comment_title', message: 'notification_broadcast_comment_body', ...from })
      }
    } else {
      for (const id of others) {
        markUnseen(id, post, at)
        if (post.group) notify(id, 'group_comment', { title: 'notification_group_message_title', ...from })
        else notify(id, 'post_comment', { title: 'notification_post_comment_title', message: 'notification_post_comment_body', ...from })
      }
    }
    save()
  }
  deliver(participants(post), { action: 'comment', comment: commentJson(comment) })
}

function onViewPost (userId, input) {
  const post = input && store.posts[input.post_id]
  if (!post || !canSeePost(userId, post)) return
  const seen = now()
  post.lastSeen[userId] = seen
  if (store.unseen[userId]) delete store.unseen[userId][post.id]
  save()
  for (const id of new Set([...participants(post), userId])) {
    deliver([id], { action: 'viewPost', viewPost: { user_id: userId, post_id: post.id, conversation_id: conversationOf(post, id), seen: formatDate(seen) } })
  }
}

const broker = await Aedes.createBroker({ maxClientsIdLength: 128 })

// username = account id, password = its access token; anything else gets CONNACK code 5.
broker.authenticate = (client, username, password, callback) => {
  const token = store.accessTokens[password ? password.toString() : '']
  const ok = !!token && token.expires >= now() && !!token.userId && token.userId === username
  if (ok) client.accountId = username
  callback(null, ok)
}
broker.authorizeSubscribe = (client, sub, callback) => callback(null, sub.topic === client.accountId + '/posts' ? sub : null)
broker.authorizePublish = (client, packet, callback) => {
  if (!client) return callback(null)
  if (packet.topic !== client.accountId + '/posts') return callback(new Error('Clients publish only to their own topic'))
  try {
    const message = JSON.parse(packet.payload.toString('utf8'))
    if (message.action === 'comment') onComment(client.accountId, message.comment)
    else if (message.action === 'viewPost') onViewPost(client.accountId, message.viewPost)
  } catch (err) {
    console.error('mqtt command', err.message)
  }
  // The raw command is acknowledged but forwarded to nobody (no one subscribes to "$command/...").
  packet.topic = '$command/' + client.accountId
  callback(null)
}

// ---------------------------------------------------------------------------------------------
// Seed: users (with passwords, friends and follows), groups, posts (broadcasts with likers and
// comments), icon packs and fonts

const TINY_JPEG = Buffer.from('/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/wAALCAABAAEBAREA/8QAFAABAAAAAAAAAAAAAAAAAAAACf/EABQQAQAAAAAAAAAAAAAAAAAAAAD/2gAIAQEAAD8AKp//2Q==', 'base64')
const ICON_COLOURS = ['#E53935', '#1E88E5', '#43A047', '#FDD835', '#8E24AA', '#FB8C00']

function applySeed (file) {
  const seed = JSON.parse(fs.readFileSync(file, 'utf8'))
  const byName = (name) => findUser(name) || fail(500, {}, 'Seed names an unknown user: ' + name)
  for (const s of seed.users || []) {
    if (findUser(s.username)) continue
    const user = {
      id: s.id || uuid(), username: s.username.toLowerCase(), screenName: s.screenName || s.username,
      email: s.email, phone: s.phone, countryCode: s.countryCode, gender: s.gender, birthday: s.birthday,
      website: s.website, aboutMe: s.aboutMe, isVerified: !!s.isVerified, facebookId: s.facebookId,
      facebookAccessToken: s.facebookAccessToken, created: parseDate(s.created) ?? secondsFloor(now())
    }
    store.users[user.id] = user
    if (s.password) store.passwords[user.id] = hashPassword(s.password)
    if (s.isProfilePublic != null) store.settings[user.id] = { isProfilePublic: !!s.isProfilePublic }
    const image = saveMedia(user.id, TINY_JPEG, 'image/jpeg')
    user.profileImage = image.id
  }
  for (const s of seed.users || []) {
    const user = byName(s.username)
    for (const name of s.friends || []) { addEdge(user.id, byName(name).id); addEdge(byName(name).id, user.id) }
    for (const name of s.follows || []) addEdge(user.id, byName(name).id)
  }
  const groupIds = {}
  for (const g of seed.groups || []) {
    const members = g.members.map((name) => byName(name).id)
    const existing = Object.values(store.groups).find((x) => x.seedName === g.displayName)
    const group = existing || { id: g.id || uuid(), displayName: g.displayName || null, members, owner: members[0], created: now(), seedName: g.displayName }
    store.groups[group.id] = group
    groupIds[g.displayName] = group.id
  }
  if (!Object.keys(store.posts).length) {
    for (const p of seed.posts || []) {
      const owner = byName(p.owner).id
      const image = saveMedia(owner, TINY_JPEG, 'image/jpeg')
      const thumb = saveMedia(owner, TINY_JPEG, 'image/jpeg')
      const made = createPosts(owner, {
        text: p.text, fontSize: p.fontSize || 32, fontName: p.fontName, textPosition: p.textPosition ?? 0.5,
        backgroundColor: p.backgroundColor, broadcast: !!p.broadcast, media: image.id, thumb: thumb.id,
        friends: (p.friends || []).map((n) => byName(n).id), groups: (p.groups || []).map((n) => groupIds[n])
      })
      if (made.broadcast) store.posts[made.broadcast].likers = (p.likers || []).map((n) => byName(n).id)
      for (const c of p.comments || []) onComment(byName(c.owner).id, { post_id: made.broadcast, message: c.message })
    }
  }
  for (const p of seed.iconPacks || []) {
    if (store.iconPacks.some((x) => x.name === p.name)) continue
    const pack = { id: uuid(), name: p.name, icons: [] }
    p.icons.forEach((name, i) => {
      const id = uuid()
      const svg = `<svg xmlns="http://www.w3.org/2000/svg" width="64" height="64" viewBox="0 0 64 64"><title>${name}</title>` +
        `<circle cx="32" cy="32" r="28" fill="${ICON_COLOURS[i % ICON_COLOURS.length]}"/></svg>\n`
      pack.icons.push({ id, name, path: storeFile('icons', id, svg, 'image/svg+xml') })
    })
    store.iconPacks.push(pack)
  }
  for (const f of seed.fonts || []) {
    if (store.fonts.some((x) => x.fontName === f.fontName)) continue
    store.fonts.push({
      fontName: f.fontName, baseFontSize: f.baseFontSize || 32, lineHeight: f.lineHeight || 40,
      path: storeFile('fonts', f.fontName.replace(/[^\w.-]/g, '_'), fs.readFileSync('/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf'), 'font/ttf')
    })
  }
  saveNow()
}

if (SEED) applySeed(SEED)

net.createServer(broker.handle).listen(MQTT_PORT, HOST, () => console.log(`MQTT on tcp://${HOST}:${MQTT_PORT}`))
server.listen(HTTP_PORT, HOST, () => console.log(`HTTP on http://${HOST}:${HTTP_PORT}, data in ${DATA_DIR}`))

for (const signal of ['SIGINT', 'SIGTERM']) {
  process.on(signal, () => {
    if (saveTimer) saveNow()
    process.exit(0)
  })
}
