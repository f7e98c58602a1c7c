-- Tables of the API server, created in the configured keyspace at start when missing.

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

-- Notification webhooks: where alert notifications are posted, and how.
CREATE TABLE IF NOT EXISTS webhooks (
    id uuid PRIMARY KEY,
    name text,
    urls list<text>,
    content_type text,
    payload text,
    headers map<text, text>,
    auth_user text,
    auth_password text
);

-- Alerts: a saved query run on the stored events on a schedule, with its owner and notifications.
CREATE TABLE IF NOT EXISTS alerts (
    id uuid PRIMARY KEY,
    owner_id uuid,
    name text,
    description text,
    query text,
    hit_operator text,
    hit_count bigint,
    search_period bigint,
    search_interval bigint,
    enabled boolean,
    emails list<text>,
    webhook_ids list<uuid>,
    vrops_object text,
    last_run bigint
);

-- Each firing of an alert, newest first.
CREATE TABLE IF NOT EXISTS alert_history (
    alert_id uuid,
    record_timestamp bigint,
    hit_count bigint,
    messages list<text>,
    status text,
    PRIMARY KEY (alert_id, record_timestamp)
) WITH CLUSTERING ORDER BY (record_timestamp DESC);
CREATE INDEX IF NOT EXISTS alerts_by_owner ON alerts (owner_id);
CREATE INDEX IF NOT EXISTS alerts_by_webhook ON alerts (webhook_ids);
-- RBAC: role descriptions and data sets; data sets (filters as JSON: field, operator, values);
-- directory groups (provider type, domain, name) and the roles their members get.
ALTER TABLE roles ADD IF NOT EXISTS (description text, data_set_ids set<uuid>);
CREATE TABLE IF NOT EXISTS data_sets (
    id uuid PRIMARY KEY,
    name text,
    description text,
    filters text
);
CREATE TABLE IF NOT EXISTS directory_groups (
    provider text,
    domain text,
    name text,
    role_ids set<uuid>,
    PRIMARY KEY (provider, domain, name)
);

-- The cluster's upgrade (one row, id 'cluster'): its status, target version and whether its EULA was accepted.
CREATE TABLE IF NOT EXISTS cluster_upgrade (
    id text PRIMARY KEY,
    status text,
    version text,
    eula_accepted boolean
);

-- Upgrade status of each node (its token) for an upgrade version, with the message it reported.
CREATE TABLE IF NOT EXISTS node_upgrade_statuses (
    version text,
    node_token text,
    status text,
    message text,
    PRIMARY KEY (version, node_token)
);
-- Log export tasks: the owner, the request (JSON), the run's status, progress and file.
CREATE TABLE IF NOT EXISTS export_tasks (
    id uuid PRIMARY KEY,
    user_id uuid,
    request text,
    status text,
    progress int,
    exported bigint,
    file text,
    error text,
    created timestamp
);
CREATE INDEX IF NOT EXISTS export_tasks_by_user ON export_tasks (user_id);

-- Directory users (Active Directory): their directory and the directory groups they were in at
-- their last sign-in; they have no password hash.
ALTER TABLE users ADD IF NOT EXISTS (directory text, directory_groups set<text>);
