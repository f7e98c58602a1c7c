-- Tables of the API server's core, created in the configured keyspace at start when missing.
-- Other areas add their own tables below.

-- Local accounts: UI users (password hash) and API users (api id and key), with their roles.
CREATE TABLE IF NOT EXISTS users (
    id uuid PRIMARY KEY,
    name text,
    password_hash text,
    email text,
    api_id text,
    api_key text,
    role_ids set<uuid>
);
CREATE INDEX IF NOT EXISTS users_by_name ON users (name);
CREATE INDEX IF NOT EXISTS users_by_api_id ON users (api_id);

-- Roles: capabilities as "PERMISSION:ACCESS"; the Super Admin role holds every capability.
CREATE TABLE IF NOT EXISTS roles (
    id uuid PRIMARY KEY,
    name text,
    super_admin boolean,
    capabilities set<text>
);

-- UI sessions (the JSESSIONID cookie) and the user each belongs to.
CREATE TABLE IF NOT EXISTS ui_sessions (
    session_id text PRIMARY KEY,
    user_id uuid
);

-- Licence keys with the features they grant ("UPGRADE", ...) and their expiry (null: never).
CREATE TABLE IF NOT EXISTS license_keys (
    license_key text PRIMARY KEY,
    capabilities set<text>,
    expires_at timestamp
);

-- Each user's snapshots (labelled view URLs), kept in the order of their position.
CREATE TABLE IF NOT EXISTS snapshots (
    user_id uuid,
    id uuid,
    position int,
    label text,
    url text,
    PRIMARY KEY (user_id, id)
);

-- Shared dashboard URLs: a short name for a dashboard URL, and its owner.
CREATE TABLE IF NOT EXISTS shared_dashboard_urls (
    short_name text PRIMARY KEY,
    url text,
    owner_id uuid
);
CREATE INDEX IF NOT EXISTS shared_dashboard_urls_by_owner ON shared_dashboard_urls (owner_id);

-- Inventory: sources, clients (hosts that send events), each client's item per source, settings.
CREATE TABLE IF NOT EXISTS inventory_sources (
    id text PRIMARY KEY,
    index_name text,
    label text
);
CREATE TABLE IF NOT EXISTS inventory_clients (
    client_key text PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS inventory_items (
    client_key text,
    source_id text,
    remote_id text,
    label text,
    detail_url text,
    alert_url text,
    alert_http_method text,
    PRIMARY KEY (client_key, source_id)
);
CREATE TABLE IF NOT EXISTS inventory_settings (
    id text PRIMARY KEY,
    query_timeout_millis bigint,
    polling_interval_millis bigint,
    client_update_interval_millis bigint,
    client_expire_seconds bigint,
    max_clients int
);
